/*
 * Declares the GWT RPC call that requests an Authorization, and keeps one shared async proxy that
 * client code uses to make that call.
 */
package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;

public interface AuthorizationRequestService extends RemoteService {

	/**
	   * Request the authorization.
	   */
	public Authorization requestAuthorization() throws Exception;
	

	/**
	 * 
	 * Use this class to get an instance of this service with an asynchronous
	 * API.
	 *
	 */
	public static class Util {
		private static AuthorizationRequestServiceAsync instance;
		
		public static AuthorizationRequestServiceAsync getInstance() {
			if (instance == null) {
				// The proxy is built and bound only on the first call, so later calls return the
				// same instance and its entry point, the module base URL plus
				// "AuthorizationRequestService".
				instance = (AuthorizationRequestServiceAsync) GWT.create(AuthorizationRequestService.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "AuthorizationRequestService");
			}
			return instance;
		}
	}
}
