/*
 * Declares the synchronous GWT RPC contract for reading a user profile and changing its password,
 * phone number and email, together with SMS sends, value checks and waits for a pending change.
 * Client code never calls these methods directly: Util.getInstance lazily builds the GWT-generated
 * asynchronous proxy, which posts each call to the servlet at the annotated relative path. Every
 * method can fail with EhrException, which GWT serializes and delivers back to the caller.
 */
package com.lanbelor.ehr.base.plugin.userprofile.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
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
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The path is resolved against the GWT module base URL, so the server servlet has to be mapped
 * under this same name for any call to reach it.
 */
@RemoteServiceRelativePath("EhrRS_UserProfile")
public interface EhrRS_UserProfile extends RemoteService {

	/**
	 * Takes no argument, so which user comes back is decided entirely on the server side.
	 */
	public KeycloakUserResponse getUser() throws EhrException;

	public UserProfileUpdatePasswordRsp updatePassword(UserProfileUpdatePasswordRq rq) throws EhrException;

	public UserProfileUpdatePhoneNumberRsp updatePhoneNumber(UserProfileUpdatePhoneNumberRq rq) throws EhrException;

	public UserProfileUpdateEmailRsp updateEmail(UserProfileUpdateEmailRq rq) throws EhrException;

	public UserProfileSendSmsRsp sendSmsChangePassword() throws EhrException;

	/**
	 * Of the three SMS sends, this is the only one that takes a request object; the password and
	 * email variants carry no input.
	 */
	public UserProfileSendSmsRsp sendSmsChangePhoneNumber(UserProfileSendSmsChangePhoneNumberRq rq) throws EhrException;

	public UserProfileSendSmsRsp sendSmsChangeEmail() throws EhrException;

	public UserProfileCheckRsp checkPhoneNumber(UserProfileCheckPhoneNumberRq rq) throws EhrException;

	public UserProfileCheckRsp checkEmail(UserProfileCheckEmailRq rq) throws EhrException;

	public UserProfileWaitForDataChangeRsp waitForEmailChange() throws EhrException;

	public UserProfileWaitForDataChangeRsp waitForPhoneNumberChange() throws EhrException;

	/**
	 * Holds a single cached proxy; GWT client code runs single-threaded, so the unsynchronized
	 * null check in getInstance cannot race.
	 */
	public static class Util {

		private static EhrRS_UserProfileAsync instance;

		public static EhrRS_UserProfileAsync getInstance() {
			if (instance == null) {
				// GWT.create on the synchronous interface returns a generated implementation of
				// the matching Async interface, typed here through the generic return.
				instance = GWT.create(EhrRS_UserProfile.class);
			}
			return instance;
		}
	}
}
