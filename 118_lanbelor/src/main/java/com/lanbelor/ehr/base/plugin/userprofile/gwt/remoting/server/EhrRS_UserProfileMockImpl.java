/*
 * Serves the user profile RPC contract without any session or plugin: it extends GWT's plain
 * RemoteServiceServlet and answers each call locally. getUser builds a profile from hard-coded
 * values, while the update, send, check and wait methods ignore their input and return a newly
 * constructed response on which no setter is called. Because nothing is stored, a change made
 * through one call never shows up in a later getUser.
 */
package com.lanbelor.ehr.base.plugin.userprofile.gwt.remoting.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileCheckEmailRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileCheckPhoneNumberRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileCheckRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileSendSmsChangePhoneNumberRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileSendSmsRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdateEmailRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdateEmailRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePasswordRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePasswordRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePhoneNumberRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePhoneNumberRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileWaitForDataChangeRsp;
import com.lanbelor.ehr.base.plugin.userprofile.gwt.remoting.client.EhrRS_UserProfile;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;

public class EhrRS_UserProfileMockImpl extends RemoteServiceServlet implements EhrRS_UserProfile {

	private static final long serialVersionUID = 5078236814346567931L;

	@Override
	public KeycloakUserResponse getUser() throws EhrException {
		// A new object is built on each call, so a caller can modify it without affecting later
		// responses, yet the same values come back every time.
		KeycloakUserResponse response = new KeycloakUserResponse();
		response.setName("Anna");
		response.setSurname("Muster");
		// The birth date is set as a plain string of digits, not as a date type, so clients must
		// parse it themselves.
		response.setBirthdate("19880325");
		response.setKvnr("A123456789");
		response.setMail("anna.muster@mail.example");
		response.setPassword("password123");
		response.setPhone("+43123456789");
		response.setUid("anna");
		response.setUniqueIdentifier("094730");
		return response;
	}

	/**
	 * The failure uses code PLUGIN_EXECUTE and reaches the client through onFailure, which makes
	 * the error path of the password dialog reachable without a real backend.
	 */
	@Override
	public UserProfileUpdatePasswordRsp updatePassword(
			UserProfileUpdatePasswordRq rq) throws EhrException {
		// The mock has no verification code, so a password update always fails.
		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "No verification code is available!");
	}

	@Override
	public UserProfileUpdatePhoneNumberRsp updatePhoneNumber(
			UserProfileUpdatePhoneNumberRq rq) throws EhrException {
		// Ignores rq entirely; any request, even null, yields a fresh default response.
		return new UserProfileUpdatePhoneNumberRsp();
	}

	@Override
	public UserProfileUpdateEmailRsp updateEmail(UserProfileUpdateEmailRq rq) throws EhrException {
		return new UserProfileUpdateEmailRsp();
	}

	@Override
	public UserProfileSendSmsRsp sendSmsChangePassword()
			throws EhrException {
		// Nothing is sent; returning normally makes the SMS step look successful to the caller.
		return new UserProfileSendSmsRsp();
	}

	@Override
	public UserProfileSendSmsRsp sendSmsChangePhoneNumber(UserProfileSendSmsChangePhoneNumberRq rq)
			throws EhrException {
		return new UserProfileSendSmsRsp();
	}

	@Override
	public UserProfileSendSmsRsp sendSmsChangeEmail()
			throws EhrException {
		return new UserProfileSendSmsRsp();
	}

	@Override
	public UserProfileCheckRsp checkPhoneNumber(UserProfileCheckPhoneNumberRq rq) throws EhrException {
		// A check always comes back with a default response, whatever value was submitted.
		return new UserProfileCheckRsp();
	}

	@Override
	public UserProfileCheckRsp checkEmail(UserProfileCheckEmailRq rq) throws EhrException {
		return new UserProfileCheckRsp();
	}
	
	
	@Override
	public UserProfileWaitForDataChangeRsp waitForEmailChange() throws EhrException {
		// Returns at once instead of waiting, so a caller waiting on a change gets its answer
		// without delay.
		return new UserProfileWaitForDataChangeRsp();
	}
	
	@Override
	public UserProfileWaitForDataChangeRsp waitForPhoneNumberChange() throws EhrException {
		return new UserProfileWaitForDataChangeRsp();
	}
}
