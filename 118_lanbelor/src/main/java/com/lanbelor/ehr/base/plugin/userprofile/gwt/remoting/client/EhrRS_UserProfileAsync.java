/*
 * Mirrors each method of the synchronous user profile service as a non-blocking call that returns
 * void and hands its result to an AsyncCallback. GWT pairs the two interfaces by name and
 * signature, so each method here must keep its counterpart's name and leading parameters, with the
 * callback last and typed by the counterpart's return type. Instances come from
 * EhrRS_UserProfile.Util.getInstance; an EhrException or a transport failure arrives in the
 * callback's onFailure instead of being thrown here.
 */
package com.lanbelor.ehr.base.plugin.userprofile.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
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

public interface EhrRS_UserProfileAsync {
	/**
	 * Returns immediately; the user arrives later in callback.onSuccess, so code that needs it has
	 * to run inside the callback.
	 */
	public void getUser(AsyncCallback<KeycloakUserResponse> callback);

	public void updatePassword(UserProfileUpdatePasswordRq rq, AsyncCallback<UserProfileUpdatePasswordRsp> callback);

	public void updatePhoneNumber(UserProfileUpdatePhoneNumberRq rq, AsyncCallback<UserProfileUpdatePhoneNumberRsp> callback);

	public void updateEmail(UserProfileUpdateEmailRq rq, AsyncCallback<UserProfileUpdateEmailRsp> callback);

	public void sendSmsChangePassword(AsyncCallback<UserProfileSendSmsRsp> callback);

	public void sendSmsChangePhoneNumber(UserProfileSendSmsChangePhoneNumberRq rq, AsyncCallback<UserProfileSendSmsRsp> callback);

	public void sendSmsChangeEmail(AsyncCallback<UserProfileSendSmsRsp> callback);

	public void checkPhoneNumber(UserProfileCheckPhoneNumberRq rq, AsyncCallback<UserProfileCheckRsp> callback);

	public void checkEmail(UserProfileCheckEmailRq rq, AsyncCallback<UserProfileCheckRsp> callback);

	/**
	 * The callback fires only once the server call returns, so the client stays responsive however
	 * long the wait takes.
	 */
	public void waitForEmailChange(AsyncCallback<UserProfileWaitForDataChangeRsp> callback);

	public void waitForPhoneNumberChange(AsyncCallback<UserProfileWaitForDataChangeRsp> callback);
}
