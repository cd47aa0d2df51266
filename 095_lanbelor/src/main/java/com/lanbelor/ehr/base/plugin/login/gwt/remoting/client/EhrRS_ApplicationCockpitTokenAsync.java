/*
 * Offers the client-side, callback form of the application cockpit token service. Each method
 * mirrors the synchronous one, with the result delivered to an AsyncCallback instead of being
 * returned.
 */
package com.lanbelor.ehr.base.plugin.login.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutResponse;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenResponse;

/**
 * The asynchronous counterpart of {@link EhrRS_ApplicationCockpitToken}.
 */
public interface EhrRS_ApplicationCockpitTokenAsync {

	/**
	 * Returns at once. The response arrives in onSuccess, and an EhrException thrown on the server
	 * arrives in onFailure.
	 */
	void postToken(ApplicationCockpitTokenRequest request, AsyncCallback<ApplicationCockpitTokenResponse> callback);

	void logout(ApplicationCockpitLogoutRequest request, AsyncCallback<ApplicationCockpitLogoutResponse> callback);
}
