/*
 * Asynchronous counterpart of AuthenticationService for GWT RPC: each method takes the same
 * arguments plus a callback receiving the return value or exception.
 */
package com.lanbelor.gwt.login.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.authentication.plugin.response.TreatmentAssertionCreationResponse;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public interface AuthenticationServiceAsync {

	/**
	 * Instances come from AuthenticationService.Util.getInstance, which sets the service URL.
	 */
	public void autoLogin(AsyncCallback<SpiritUserResponse> callback);

	public void logout(AsyncCallback<SpiritUserResponse> callback);

	public void getLoggedInUser(AsyncCallback<SpiritUserResponse> callback);

	public void createTreatmentAssertion(EhrPatientClientDto patient, String purposeOfUse, AsyncCallback<TreatmentAssertionCreationResponse> callback);
}
