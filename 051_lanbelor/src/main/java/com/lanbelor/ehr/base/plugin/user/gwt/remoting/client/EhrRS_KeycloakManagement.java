/*
 * Declares the synchronous GWT RPC contract for reading the logged-in user and changing that
 * user's password, plus a holder that lazily creates and caches the client proxy.
 */
package com.lanbelor.ehr.base.plugin.user.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The proxy sends calls to this path relative to the module base URL, so the servlet mapping must
 * use the same name.
 */
@RemoteServiceRelativePath("EhrRS_KeycloakManagement")
public interface EhrRS_KeycloakManagement extends RemoteService {
	
	public KeycloakUserResponse getLoggedInUser() throws EhrException;
	
	public KeycloakUserResponse updatePasswordOfLoggedInUser(KeycloakUserRequest rq) throws EhrException;

	public static class Util {
		private static EhrRS_KeycloakManagementAsync instance;

		/**
		 * GWT.create runs on the first call only; every later call returns the cached proxy.
		 */
		public static EhrRS_KeycloakManagementAsync getInstance() {
			if (instance == null) {
				instance = (EhrRS_KeycloakManagementAsync) GWT.create(EhrRS_KeycloakManagement.class);
			}
			return instance;
		}
	}

}
