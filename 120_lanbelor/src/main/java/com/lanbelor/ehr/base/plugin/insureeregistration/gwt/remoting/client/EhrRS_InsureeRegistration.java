/*
 * Declares the synchronous GWT RPC contract for the insuree registration service, the shape that
 * the server side implements and from which GWT derives the client proxy. Each operation takes one
 * request object and returns one response object, except logout, which takes none, and every
 * operation may fail with EhrException. Client code reaches the service through the nested Util
 * holder, whose GWT.create call produces a proxy that serializes each request, posts it to the
 * path named by the annotation and hands the response or the exception back through a callback.
 * This interface and EhrRS_InsureeRegistrationAsync must be kept in step method by method.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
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
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The path is resolved against the GWT module base URL, so the servlet behind the service must be
 * mapped to the same relative name; if the two differ, the generated proxy posts to an address
 * nothing answers.
 */
@RemoteServiceRelativePath("EhrRS_InsureeRegistration")
public interface EhrRS_InsureeRegistration extends RemoteService {
	/**
	 * Requests and responses travel through GWT RPC serialization, so each type in these
	 * signatures, and every field reachable from it, has to be serializable by GWT or the proxy
	 * cannot send or receive it.
	 */
	public InsureeRegistrationCheckInsureeRsp checkInsuree(InsureeRegistrationCheckInsureeRq req) throws EhrException;

	public InsureeRegistrationCheckUsernameRsp checkUsername(InsureeRegistrationCheckUsernameRq req) throws EhrException;

	public InsureeRegistrationCheckKvnrDobRsp checkKvnrDob(InsureeRegistrationCheckKvnrDobRq req) throws EhrException;

	public InsureeRegistrationLoadClientConfigRegistrationRsp loadClientConfigRegistration(InsureeRegistrationLoadClientConfigRegistrationRq req) throws EhrException;

	public InsureeRegistrationLoadClientConfigVerificationRsp loadClientConfigVerification(InsureeRegistrationLoadClientConfigVerificationRq req) throws EhrException;

	public InsureeRegistrationLoadClientConfigVideoIdentRsp loadClientConfigVideoIdent(InsureeRegistrationLoadClientConfigVideoIdentRq req) throws EhrException;

	public InsureeRegistrationLoadClientConfigAgreementRsp loadClientConfigAgreement(InsureeRegistrationLoadClientConfigAgreementRq req) throws EhrException;

	public InsureeRegistrationSendSmsRsp sendSms(InsureeRegistrationSendSmsRq req) throws EhrException;

	public InsureeRegistrationVerifyCodeRsp verifyCode(InsureeRegistrationVerifyCodeRq req) throws EhrException;

	public InsureeRegistrationSendEmailRsp sendEmail(InsureeRegistrationSendEmailRq req) throws EhrException;

	public InsureeRegistrationVerifyEmailRsp verifyEmail(InsureeRegistrationVerifyEmailRq req) throws EhrException;

	public InsureeRegistrationQueryVideoIdentStatusRsp queryVideoIdentStatus(InsureeRegistrationQueryVideoIdentStatusRq req) throws EhrException;

	public InsureeRegistrationPrepareVideoIdentRsp prepareVideoIdent(InsureeRegistrationPrepareVideoIdentRq req) throws EhrException;

	public InsureeRegistrationStartVideoIdentRsp startVideoIdent(InsureeRegistrationStartVideoIdentRq req) throws EhrException;

	/**
	 * logout is the only operation with no request parameter, so its async counterpart takes just
	 * the callback.
	 */
	public InsureeRegistrationLogoutRsp logout() throws EhrException;

	public InsureeRegistrationGetUserInfoRsp getUserInfo(InsureeRegistrationGetUserInfoRq req) throws EhrException;

	public InsureeRegistrationUpdateAgreementRsp updateAgreement(InsureeRegistrationUpdateAgreementRq req) throws EhrException;

	/**
	 * checkEmail and checkMobilephone both return the shared InsureeRegistrationCheckRsp rather
	 * than a type of their own, so a change to that class affects both checks at once.
	 */
	public InsureeRegistrationCheckRsp checkEmail(InsureeRegistrationCheckEmailRq req) throws EhrException;

	public InsureeRegistrationCheckRsp checkMobilephone(InsureeRegistrationCheckMobilephoneRq req) throws EhrException;

	public InsureeRegistrationVerifyPhoneNumberChangeRsp verifyPhoneNumberChange(InsureeRegistrationVerifyPhoneNumberChangeRq req) throws EhrException;

	public InsureeRegistrationVerifyEmailChangeRsp verifyEmailChange(InsureeRegistrationVerifyEmailChangeRq req) throws EhrException;

	public InsureeRegistrationLoadClientConfigSmartOnboardingRsp loadClientConfigSmartOnboarding(InsureeRegistrationLoadClientConfigSmartOnboardingRq req) throws EhrException;

	public InsureeRegistrationQuerySmartOnboardingDataRsp querySmartOnboardingData(InsureeRegistrationQuerySmartOnboardingDataRq req) throws EhrException;

	/**
	 * Declaring EhrException, as every method here does, is what lets a server-side failure reach
	 * the client: GWT RPC serializes a declared checked exception and passes it to the callback's
	 * onFailure, so the exception type must itself be serializable.
	 */
	public InsureeRegistrationDecideSmartOnboardingRsp decideSmartOnboarding(InsureeRegistrationDecideSmartOnboardingRq req) throws EhrException;

	/**
	 * Holds the lazily created client proxy so that all callers share one instance instead of each
	 * generating its own.
	 */
	public static class Util {
		/**
		 * Stays null until the first getInstance call and is never reset afterwards, so the proxy
		 * lives as long as the loaded page.
		 */
		private static EhrRS_InsureeRegistrationAsync instance = null;

		/**
		 * Returns the proxy typed as the async interface, the form client code calls, since the
		 * synchronous methods above are not implemented on the client.
		 */
		public static EhrRS_InsureeRegistrationAsync getInstance() {
			// The null check limits creation to the first call; every later call returns that same
			// object.
			if (instance == null) {
				// GWT.create on a RemoteService interface triggers deferred binding, which
				// generates a proxy class implementing the matching interface found by the Async
				// suffix; that is why the cast to EhrRS_InsureeRegistrationAsync holds.
				instance = (EhrRS_InsureeRegistrationAsync) GWT.create(EhrRS_InsureeRegistration.class);
			}
			return instance;
		}
	}

}
