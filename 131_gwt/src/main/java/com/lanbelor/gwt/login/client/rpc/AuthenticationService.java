package com.lanbelor.gwt.login.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;

/**
 * The log-in service of an application's login widget, at the module base + "AuthenticationService".
 */
public interface AuthenticationService extends RemoteService {

	/**
	 * The user logged in to the session (a response without user when none is).
	 */
	public SpiritUserResponse autoLogin() throws Exception;

	/**
	 * Logs the session's user out; the response holds the user that was logged in.
	 */
	public SpiritUserResponse logout() throws Exception;

	public static class Util {
		private static AuthenticationServiceAsync instance;

		public static AuthenticationServiceAsync getInstance() {
			if (instance == null) {
				instance = (AuthenticationServiceAsync) GWT.create(AuthenticationService.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "AuthenticationService");
			}
			return instance;
		}
	}
}
