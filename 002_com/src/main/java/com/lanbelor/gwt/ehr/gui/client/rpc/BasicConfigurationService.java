package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

/**
 * This is the synchronous RPC contract. BasicConfigurationServiceAsync must mirror it with a
 * trailing callback.
 */
public interface BasicConfigurationService extends RemoteService {

	/**
	   * Request the basic EHR GUI configuration.
	   */
	public BasicConfiguration requestBasicConfiguration() throws Exception;
	

	/**
	 * 
	 * Use this class to get an instance of this service with an asynchronous
	 * API.
	 *
	 */
	public static class Util {
		private static BasicConfigurationServiceAsync instance;
		
		public static BasicConfigurationServiceAsync getInstance() {
			// The proxy is created lazily and cached. The entry point is the module base URL plus
			// "BasicConfigurationService".
			if (instance == null) {
				instance = (BasicConfigurationServiceAsync) GWT.create(BasicConfigurationService.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "BasicConfigurationService");
			}
			return instance;
		}
	}
}
