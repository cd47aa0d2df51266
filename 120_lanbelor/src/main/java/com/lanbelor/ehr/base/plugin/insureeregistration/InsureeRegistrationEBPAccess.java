/*
 * Declares the insuree registration operations of a plugin: checks on the insuree, username, email
 * and mobile phone, loading client configuration for several areas, sending and verifying SMS and
 * email codes, video identification steps, user info, agreement updates, contact changes, smart
 * onboarding and logout. Each operation comes as a pair of overloads, one with a trailing STLSoap
 * parameter t and one without, and the interface leaves it to implementations how the shorter form
 * obtains or omits that object. Every method except logout takes a single request object and
 * returns a matching response type. All of them report failure by throwing EhrException, and no
 * call order is declared here.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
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
import com.lanbelor.translog.soap.STLSoap;

/**
 * Extends EhrBasePluginAccess, so an implementation can be handled wherever that base access type
 * is expected; the two overloads of each operation share request and response types, so callers
 * can switch between them without changing the data they pass.
 */
public interface InsureeRegistrationEBPAccess extends EhrBasePluginAccess {
	/**
	 * checkInsuree returns InsureeRegistrationCheckInsureeRsp, a type distinct from the shared
	 * InsureeRegistrationCheckRsp used by checkEmail and checkMobilephone, so its result is read
	 * through its own response class.
	 */
	public InsureeRegistrationCheckInsureeRsp checkInsuree(InsureeRegistrationCheckInsureeRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationCheckInsureeRsp checkInsuree(InsureeRegistrationCheckInsureeRq rq) throws EhrException;
	/**
	 * Whether a name is accepted or not can only be reported inside
	 * InsureeRegistrationCheckUsernameRsp or by throwing EhrException, since the signature
	 * declares no other outcome.
	 */
	public InsureeRegistrationCheckUsernameRsp checkUsername(InsureeRegistrationCheckUsernameRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationCheckUsernameRsp checkUsername(InsureeRegistrationCheckUsernameRq rq) throws EhrException;
	/**
	 * checkKvnrDob takes all its input through InsureeRegistrationCheckKvnrDobRq; adding a field
	 * to the check means changing that request class, not this signature.
	 */
	public InsureeRegistrationCheckKvnrDobRsp checkKvnrDob(InsureeRegistrationCheckKvnrDobRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationCheckKvnrDobRsp checkKvnrDob(InsureeRegistrationCheckKvnrDobRq rq) throws EhrException;
	/**
	 * The loadClientConfig methods, for registration here and for verification, video
	 * identification, agreement and smart onboarding below, each have their own request and
	 * response classes, so each configuration area can change its fields without affecting the
	 * others.
	 */
	public InsureeRegistrationLoadClientConfigRegistrationRsp loadClientConfigRegistration(InsureeRegistrationLoadClientConfigRegistrationRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationLoadClientConfigRegistrationRsp loadClientConfigRegistration(InsureeRegistrationLoadClientConfigRegistrationRq rq) throws EhrException;
	public InsureeRegistrationLoadClientConfigVerificationRsp loadClientConfigVerification(InsureeRegistrationLoadClientConfigVerificationRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationLoadClientConfigVerificationRsp loadClientConfigVerification(InsureeRegistrationLoadClientConfigVerificationRq rq) throws EhrException;
	public InsureeRegistrationLoadClientConfigVideoIdentRsp loadClientConfigVideoIdent(InsureeRegistrationLoadClientConfigVideoIdentRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationLoadClientConfigVideoIdentRsp loadClientConfigVideoIdent(InsureeRegistrationLoadClientConfigVideoIdentRq rq) throws EhrException;
	public InsureeRegistrationLoadClientConfigAgreementRsp loadClientConfigAgreement(InsureeRegistrationLoadClientConfigAgreementRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationLoadClientConfigAgreementRsp loadClientConfigAgreement(InsureeRegistrationLoadClientConfigAgreementRq rq) throws EhrException;
	/**
	 * sendSms and verifyCode are separate calls with separate types and the interface does not
	 * link them, so any state that ties a sent code to its later verification has to live in the
	 * implementation or in the request objects.
	 */
	public InsureeRegistrationSendSmsRsp sendSms(InsureeRegistrationSendSmsRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationSendSmsRsp sendSms(InsureeRegistrationSendSmsRq rq) throws EhrException;
	public InsureeRegistrationVerifyCodeRsp verifyCode(InsureeRegistrationVerifyCodeRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationVerifyCodeRsp verifyCode(InsureeRegistrationVerifyCodeRq rq) throws EhrException;
	/**
	 * sendEmail and verifyEmail form a similar pair, again with nothing in these signatures that
	 * carries state from one call to the next.
	 */
	public InsureeRegistrationSendEmailRsp sendEmail(InsureeRegistrationSendEmailRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationSendEmailRsp sendEmail(InsureeRegistrationSendEmailRq rq) throws EhrException;
	public InsureeRegistrationVerifyEmailRsp verifyEmail(InsureeRegistrationVerifyEmailRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationVerifyEmailRsp verifyEmail(InsureeRegistrationVerifyEmailRq rq) throws EhrException;		
	/**
	 * queryVideoIdentStatus, prepareVideoIdent and startVideoIdent are declared independently; the
	 * interface fixes no order among them, so callers should not assume that one call triggers
	 * another.
	 */
	public InsureeRegistrationQueryVideoIdentStatusRsp queryVideoIdentStatus(InsureeRegistrationQueryVideoIdentStatusRq rq, STLSoap t) throws EhrException;	
	public InsureeRegistrationQueryVideoIdentStatusRsp queryVideoIdentStatus(InsureeRegistrationQueryVideoIdentStatusRq rq) throws EhrException;
	public InsureeRegistrationPrepareVideoIdentRsp prepareVideoIdent(InsureeRegistrationPrepareVideoIdentRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationPrepareVideoIdentRsp prepareVideoIdent(InsureeRegistrationPrepareVideoIdentRq rq) throws EhrException;	
	public InsureeRegistrationStartVideoIdentRsp startVideoIdent(InsureeRegistrationStartVideoIdentRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationStartVideoIdentRsp startVideoIdent(InsureeRegistrationStartVideoIdentRq rq) throws EhrException;
	/**
	 * logout is the only operation without a request object, and its short overload takes no input
	 * at all, so whatever it acts on has to be known to the implementation already.
	 */
	public InsureeRegistrationLogoutRsp logout(STLSoap t) throws EhrException;
	public InsureeRegistrationLogoutRsp logout() throws EhrException;
	/**
	 * getUserInfo returns its data wrapped in InsureeRegistrationGetUserInfoRsp, so new user
	 * attributes are added to that class rather than as new methods.
	 */
	public InsureeRegistrationGetUserInfoRsp getUserInfo(InsureeRegistrationGetUserInfoRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationGetUserInfoRsp getUserInfo(InsureeRegistrationGetUserInfoRq rq) throws EhrException;	
	/**
	 * updateAgreement carries its changes in its own request type and reports back through its own
	 * response type, separate from the types of loadClientConfigAgreement.
	 */
	public InsureeRegistrationUpdateAgreementRsp updateAgreement(InsureeRegistrationUpdateAgreementRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationUpdateAgreementRsp updateAgreement(InsureeRegistrationUpdateAgreementRq rq) throws EhrException;
	/**
	 * checkEmail and checkMobilephone both return InsureeRegistrationCheckRsp, so a change to that
	 * class affects both checks, and code handling their results can be shared.
	 */
	public InsureeRegistrationCheckRsp checkEmail(InsureeRegistrationCheckEmailRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationCheckRsp checkEmail(InsureeRegistrationCheckEmailRq rq) throws EhrException;
	public InsureeRegistrationCheckRsp checkMobilephone(InsureeRegistrationCheckMobilephoneRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationCheckRsp checkMobilephone(InsureeRegistrationCheckMobilephoneRq rq) throws EhrException;	
	/**
	 * verifyPhoneNumberChange and verifyEmailChange each have dedicated types, distinct from the
	 * types of verifyCode and verifyEmail.
	 */
	public InsureeRegistrationVerifyPhoneNumberChangeRsp verifyPhoneNumberChange(InsureeRegistrationVerifyPhoneNumberChangeRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationVerifyPhoneNumberChangeRsp verifyPhoneNumberChange(InsureeRegistrationVerifyPhoneNumberChangeRq rq) throws EhrException;	
	public InsureeRegistrationVerifyEmailChangeRsp verifyEmailChange(InsureeRegistrationVerifyEmailChangeRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationVerifyEmailChangeRsp verifyEmailChange(InsureeRegistrationVerifyEmailChangeRq rq) throws EhrException;
	/**
	 * The smart onboarding calls, loading its configuration, querying its data and deciding on it,
	 * each get their own request and response classes.
	 */
	public InsureeRegistrationLoadClientConfigSmartOnboardingRsp loadClientConfigSmartOnboarding(InsureeRegistrationLoadClientConfigSmartOnboardingRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationLoadClientConfigSmartOnboardingRsp loadClientConfigSmartOnboarding(InsureeRegistrationLoadClientConfigSmartOnboardingRq rq) throws EhrException;
	public InsureeRegistrationQuerySmartOnboardingDataRsp querySmartOnboardingData(InsureeRegistrationQuerySmartOnboardingDataRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationQuerySmartOnboardingDataRsp querySmartOnboardingData(InsureeRegistrationQuerySmartOnboardingDataRq rq) throws EhrException;
	/**
	 * Any operation added to this interface must be implemented by every implementing class, in
	 * both overloads if the existing pattern is kept.
	 */
	public InsureeRegistrationDecideSmartOnboardingRsp decideSmartOnboarding(InsureeRegistrationDecideSmartOnboardingRq rq, STLSoap t) throws EhrException;
	public InsureeRegistrationDecideSmartOnboardingRsp decideSmartOnboarding(InsureeRegistrationDecideSmartOnboardingRq rq) throws EhrException;
	
}
