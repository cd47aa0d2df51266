/*
 * Declares the asynchronous face of the insuree registration RPC service, the form browser code
 * invokes. Each method mirrors one method of EhrRS_InsureeRegistration with the same name and
 * request type, drops the return value and adds, as its last parameter, an AsyncCallback typed
 * with the synchronous return type. A call returns at once; the response later arrives in
 * onSuccess, while a thrown EhrException or a transport failure arrives in onFailure. Instances
 * come from EhrRS_InsureeRegistration.Util.getInstance, which asks GWT to generate the
 * implementation.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckEmailRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckInsureeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckInsureeRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckKvnrDobRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckKvnrDobRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckMobilephoneRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckUsernameRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckUsernameRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationDecideSmartOnboardingRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationDecideSmartOnboardingRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationGetUserInfoRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationGetUserInfoRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigAgreementRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigAgreementRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigRegistrationRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigRegistrationRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigSmartOnboardingRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigSmartOnboardingRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVerificationRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVerificationRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVideoIdentRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVideoIdentRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLogoutRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationPrepareVideoIdentRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationPrepareVideoIdentRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQuerySmartOnboardingDataRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQuerySmartOnboardingDataRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQueryVideoIdentStatusRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQueryVideoIdentStatusRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendEmailRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendEmailRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendSmsRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendSmsRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationStartVideoIdentRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationStartVideoIdentRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationUpdateAgreementRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationUpdateAgreementRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyCodeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyCodeRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailChangeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailChangeRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyPhoneNumberChangeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyPhoneNumberChangeRsp;

/**
 * GWT finds this interface by appending Async to the service name and checks it against the
 * synchronous one while generating the proxy; a method added to one and not the other, or a
 * callback type that does not match the synchronous return type, breaks that generation.
 */
public interface EhrRS_InsureeRegistrationAsync {
	/**
	 * Every method returns void, so a caller cannot track or cancel a request through a return
	 * value; every outcome arrives through the callback, which receives either the response or the
	 * failure.
	 */
	public void checkInsuree(InsureeRegistrationCheckInsureeRq req, AsyncCallback<InsureeRegistrationCheckInsureeRsp> callback);

	public void checkUsername(InsureeRegistrationCheckUsernameRq req, AsyncCallback<InsureeRegistrationCheckUsernameRsp> callback);

	public void checkKvnrDob(InsureeRegistrationCheckKvnrDobRq req, AsyncCallback<InsureeRegistrationCheckKvnrDobRsp> callback);

	/**
	 * Calls issued one after another travel as separate HTTP requests and may complete in any
	 * order; when one step needs another's result, the second call has to be made from the first
	 * callback's onSuccess.
	 */
	public void loadClientConfigRegistration(InsureeRegistrationLoadClientConfigRegistrationRq req, AsyncCallback<InsureeRegistrationLoadClientConfigRegistrationRsp> callback);

	public void loadClientConfigVerification(InsureeRegistrationLoadClientConfigVerificationRq req, AsyncCallback<InsureeRegistrationLoadClientConfigVerificationRsp> callback);

	public void loadClientConfigVideoIdent(InsureeRegistrationLoadClientConfigVideoIdentRq req, AsyncCallback<InsureeRegistrationLoadClientConfigVideoIdentRsp> callback);

	public void loadClientConfigAgreement(InsureeRegistrationLoadClientConfigAgreementRq req, AsyncCallback<InsureeRegistrationLoadClientConfigAgreementRsp> callback);

	public void sendSms(InsureeRegistrationSendSmsRq req, AsyncCallback<InsureeRegistrationSendSmsRsp> callback);

	/**
	 * onFailure receives a plain Throwable, and transport errors arrive through the same method as
	 * server-side rejections, so callers that need to tell them apart test for EhrException with
	 * instanceof.
	 */
	public void verifyCode(InsureeRegistrationVerifyCodeRq req, AsyncCallback<InsureeRegistrationVerifyCodeRsp> callback);

	public void sendEmail(InsureeRegistrationSendEmailRq req, AsyncCallback<InsureeRegistrationSendEmailRsp> callback);

	public void verifyEmail(InsureeRegistrationVerifyEmailRq req, AsyncCallback<InsureeRegistrationVerifyEmailRsp> callback);

	public void queryVideoIdentStatus(InsureeRegistrationQueryVideoIdentStatusRq req, AsyncCallback<InsureeRegistrationQueryVideoIdentStatusRsp> callback);

	public void prepareVideoIdent(InsureeRegistrationPrepareVideoIdentRq req, AsyncCallback<InsureeRegistrationPrepareVideoIdentRsp> callback);

	public void startVideoIdent(InsureeRegistrationStartVideoIdentRq req, AsyncCallback<InsureeRegistrationStartVideoIdentRsp> callback);

	/**
	 * Unlike every other method here, logout takes only the callback, matching the parameterless
	 * synchronous logout.
	 */
	public void logout(AsyncCallback<InsureeRegistrationLogoutRsp> callback);

	public void getUserInfo(InsureeRegistrationGetUserInfoRq req, AsyncCallback<InsureeRegistrationGetUserInfoRsp> callback);

	public void updateAgreement(InsureeRegistrationUpdateAgreementRq req, AsyncCallback<InsureeRegistrationUpdateAgreementRsp> callback);

	/**
	 * This method and checkMobilephone share the callback type
	 * AsyncCallback<InsureeRegistrationCheckRsp>, so one callback implementation can serve both
	 * checks when the caller need not tell them apart.
	 */
	public void checkEmail(InsureeRegistrationCheckEmailRq req, AsyncCallback<InsureeRegistrationCheckRsp> callback);

	public void checkMobilephone(InsureeRegistrationCheckMobilephoneRq req, AsyncCallback<InsureeRegistrationCheckRsp> callback);

	public void verifyPhoneNumberChange(InsureeRegistrationVerifyPhoneNumberChangeRq req, AsyncCallback<InsureeRegistrationVerifyPhoneNumberChangeRsp> callback);

	public void verifyEmailChange(InsureeRegistrationVerifyEmailChangeRq req, AsyncCallback<InsureeRegistrationVerifyEmailChangeRsp> callback);

	public void loadClientConfigSmartOnboarding(InsureeRegistrationLoadClientConfigSmartOnboardingRq req, AsyncCallback<InsureeRegistrationLoadClientConfigSmartOnboardingRsp> callback);

	public void querySmartOnboardingData(InsureeRegistrationQuerySmartOnboardingDataRq req, AsyncCallback<InsureeRegistrationQuerySmartOnboardingDataRsp> callback);

	/**
	 * Adding an operation to the service means adding a matching pair, one method here and one in
	 * EhrRS_InsureeRegistration, with identical names and request types.
	 */
	public void decideSmartOnboarding(InsureeRegistrationDecideSmartOnboardingRq req, AsyncCallback<InsureeRegistrationDecideSmartOnboardingRsp> callback);
}
