package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

/**
 * Interface of the RPC service defintion to the server side. It extends the RemoteService interface.
 **/
public interface VersionRequestService extends RemoteService {

	/**
	 * Retrieve version information about the portal.
	 * 
	 * @return array with version information or null
	 */
	public String[] requestVersion() throws Exception;

	/**
	 * Helper to directly access the client interface to the server side.
	 **/
	public static class Util {

		private static VersionRequestServiceAsync instance;

		public static VersionRequestServiceAsync getInstance() {
			if (instance == null) {
				instance = (VersionRequestServiceAsync) GWT.create(VersionRequestService.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "VersionRequestService");
			}
			return instance;
		}
	}
}
