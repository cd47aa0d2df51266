package com.lanbelor.gwt.login.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.lanbelor.authentication.plugin.response.TreatmentAssertionCreationResponse;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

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

	/**
	 * The user logged in to the session, as autoLogin but without starting a log-in.
	 */
	public SpiritUserResponse getLoggedInUser() throws Exception;

	/**
	 * A treatment assertion of the session's user for a patient and purpose of use.
	 */
	public TreatmentAssertionCreationResponse createTreatmentAssertion(EhrPatientClientDto patient, String purposeOfUse) throws Exception;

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
