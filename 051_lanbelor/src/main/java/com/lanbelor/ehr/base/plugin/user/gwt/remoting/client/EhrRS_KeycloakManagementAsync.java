/*
 * Callback-based counterpart of the logged-in-user service for GWT client code; each method
 * mirrors its synchronous twin, returns nothing, and delivers either the result or the failure to
 * the callback.
 */
package com.lanbelor.ehr.base.plugin.user.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;

public interface EhrRS_KeycloakManagementAsync {

	public void getLoggedInUser(AsyncCallback<KeycloakUserResponse> callback);
	
	public void updatePasswordOfLoggedInUser(KeycloakUserRequest rq, AsyncCallback<KeycloakUserResponse> callback);
}
