package com.lanbelor.gwt.authorization.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.lanbelor.gwt.authorization.client.Authorization;

/**
 * The client side part of the AuthorizationRequestService. Provides a request function
 * call through RPC.
 * 
 * By default this call is mapped to a server with the url "AuthorizationRequestService"
 * relative to the module base url. Usage of the client side proxy is as follows:
 * 
 * 		AuthorizationRequestServiceAsync service = AuthorizationRequestService.Util.getInstance();
 * 		service.requestAuthorization(new AuthorizationRequest());
 * 
 * This depends on an Asynchronous callback implemented like this:
 * 
 * 		class AuthorizationRequest implements AsyncCallback<Authorization> { ... }
 * 
 */
public interface AuthorizationRequestService extends RemoteService {

	/**
	 * The service call method definition. Returns the authorization
	 * provided by the server.
	 * @return the authorization data structure.
	 */
	public Authorization requestAuthorization() throws Exception;
	
	
	/**
	 * Utility/Convenience class.
	 * Use AuthorizationRequestService.Util.getInstance() to access static instance of AuthorizationRequestServiceAsync.
	 */
	public static class Util {
		private static AuthorizationRequestServiceAsync instance;
		
		public static AuthorizationRequestServiceAsync getInstance() {
			// The proxy is created and bound only on the first call, and every caller after that
			// shares the same instance.
			if (instance == null) {
				instance = (AuthorizationRequestServiceAsync) GWT.create(AuthorizationRequestService.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				// The module base URL ends in a slash, so the servlet has to be mapped at
				// "AuthorizationRequestService" directly under the module path.
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "AuthorizationRequestService");
			}
			return instance;
		}
	}
	
}
