/*
 * Answers the insuree registration calls from the GWT client inside the servlet container: each
 * RPC method fetches the caller's plugin through getInsureeRegistrationEBPAccess and passes its
 * single request straight on, with no checks, logging or conversion of its own. The servlet
 * instance keeps no per-user state, and everything session-bound is reached through getEhrSession
 * for the current request. Changes to behaviour belong in the plugin, not here.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.insureeregistration.InsureeRegistrationEBPAccess;
import com.lanbelor.ehr.base.plugin.insureeregistration.InsureeRegistrationEBPCreator;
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
import com.lanbelor.ehr.base.plugin.insureeregistration.gwt.remoting.client.EhrRS_InsureeRegistration;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Server side of the insuree registration RPC interface (053's registration screens): every method forwards to the
 * InsureeRegistrationEBP plugin of the caller's EHR session and returns its result or exception unchanged.
 */
public class EhrRS_InsureeRegistrationImpl extends SpiritRemoteServiceServlet implements EhrRS_InsureeRegistration {

	/**
	 * Servlets are Serializable, so the class declares a fixed serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Resolves the plugin anew on every call from the EHR session of the current request, so one
	 * servlet instance serves many sessions. The cast assumes the plugin registered under
	 * PLUGIN_NAME implements InsureeRegistrationEBPAccess and fails with ClassCastException
	 * otherwise. An EhrException from the lookup reaches the client just as one from the plugin
	 * would.
	 */
	private InsureeRegistrationEBPAccess getInsureeRegistrationEBPAccess() throws EhrException {
		return (InsureeRegistrationEBPAccess) getEhrSession().getPluginAccess(InsureeRegistrationEBPCreator.PLUGIN_NAME);
	}

	/**
	 * Every method below calls getInsureeRegistrationEBPAccess before touching req, so a failing
	 * lookup throws even for a null request, and a null request is handed to the plugin unchanged.
	 */
	@Override
	public InsureeRegistrationCheckInsureeRsp checkInsuree(InsureeRegistrationCheckInsureeRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().checkInsuree(req);
	}

	/**
	 * Under GWT RPC the request is a server-side copy, so changes the plugin makes to it are not
	 * sent back; only the returned response is.
	 */
	@Override
	public InsureeRegistrationCheckUsernameRsp checkUsername(InsureeRegistrationCheckUsernameRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().checkUsername(req);
	}

	/**
	 * Each method hands over exactly its one request argument and adds nothing from the session
	 * itself.
	 */
	@Override
	public InsureeRegistrationCheckKvnrDobRsp checkKvnrDob(InsureeRegistrationCheckKvnrDobRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().checkKvnrDob(req);
	}

	@Override
	public InsureeRegistrationLoadClientConfigRegistrationRsp loadClientConfigRegistration(InsureeRegistrationLoadClientConfigRegistrationRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().loadClientConfigRegistration(req);
	}

	/**
	 * Each loadClientConfig call pairs one request type with one response type of its own from the
	 * data package.
	 */
	@Override
	public InsureeRegistrationLoadClientConfigVerificationRsp loadClientConfigVerification(InsureeRegistrationLoadClientConfigVerificationRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().loadClientConfigVerification(req);
	}

	@Override
	public InsureeRegistrationLoadClientConfigVideoIdentRsp loadClientConfigVideoIdent(InsureeRegistrationLoadClientConfigVideoIdentRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().loadClientConfigVideoIdent(req);
	}

	@Override
	public InsureeRegistrationLoadClientConfigAgreementRsp loadClientConfigAgreement(InsureeRegistrationLoadClientConfigAgreementRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().loadClientConfigAgreement(req);
	}

	/**
	 * Only EhrException is declared, and nothing here catches exceptions, so runtime exceptions
	 * from the plugin propagate unchanged as well.
	 */
	@Override
	public InsureeRegistrationSendSmsRsp sendSms(InsureeRegistrationSendSmsRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().sendSms(req);
	}

	@Override
	public InsureeRegistrationVerifyCodeRsp verifyCode(InsureeRegistrationVerifyCodeRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().verifyCode(req);
	}

	/**
	 * The request arrives with every field the client set, including password and passwordRepeat,
	 * and is passed on untouched.
	 */
	@Override
	public InsureeRegistrationSendEmailRsp sendEmail(InsureeRegistrationSendEmailRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().sendEmail(req);
	}

	@Override
	public InsureeRegistrationVerifyEmailRsp verifyEmail(InsureeRegistrationVerifyEmailRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().verifyEmail(req);
	}

	/**
	 * The status and the possibly null url come back exactly as the plugin returns them.
	 */
	@Override
	public InsureeRegistrationQueryVideoIdentStatusRsp queryVideoIdentStatus(InsureeRegistrationQueryVideoIdentStatusRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().queryVideoIdentStatus(req);
	}

	@Override
	public InsureeRegistrationPrepareVideoIdentRsp prepareVideoIdent(InsureeRegistrationPrepareVideoIdentRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().prepareVideoIdent(req);
	}

	@Override
	public InsureeRegistrationStartVideoIdentRsp startVideoIdent(InsureeRegistrationStartVideoIdentRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().startVideoIdent(req);
	}

	/**
	 * The only call without a request; the plugin acts through the session that getEhrSession
	 * resolved for this RPC.
	 */
	@Override
	public InsureeRegistrationLogoutRsp logout() throws EhrException {
		return getInsureeRegistrationEBPAccess().logout();
	}

	@Override
	public InsureeRegistrationGetUserInfoRsp getUserInfo(InsureeRegistrationGetUserInfoRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().getUserInfo(req);
	}

	@Override
	public InsureeRegistrationUpdateAgreementRsp updateAgreement(InsureeRegistrationUpdateAgreementRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().updateAgreement(req);
	}

	/**
	 * Returns the shared InsureeRegistrationCheckRsp, the same response type as checkMobilephone,
	 * rather than a type of its own like checkUsername.
	 */
	@Override
	public InsureeRegistrationCheckRsp checkEmail(InsureeRegistrationCheckEmailRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().checkEmail(req);
	}

	/**
	 * Shares InsureeRegistrationCheckRsp with checkEmail, so the client reads both answers the
	 * same way.
	 */
	@Override
	public InsureeRegistrationCheckRsp checkMobilephone(InsureeRegistrationCheckMobilephoneRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().checkMobilephone(req);
	}

	/**
	 * Has its own request and response pair, separate from sendSms and verifyCode.
	 */
	@Override
	public InsureeRegistrationVerifyPhoneNumberChangeRsp verifyPhoneNumberChange(InsureeRegistrationVerifyPhoneNumberChangeRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().verifyPhoneNumberChange(req);
	}

	/**
	 * Has its own request and response pair, separate from verifyEmail.
	 */
	@Override
	public InsureeRegistrationVerifyEmailChangeRsp verifyEmailChange(InsureeRegistrationVerifyEmailChangeRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().verifyEmailChange(req);
	}

	/**
	 * The three smart onboarding calls forward like the rest; any order among them is left to the
	 * client and the plugin, since this servlet keeps no state between calls.
	 */
	@Override
	public InsureeRegistrationLoadClientConfigSmartOnboardingRsp loadClientConfigSmartOnboarding(InsureeRegistrationLoadClientConfigSmartOnboardingRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().loadClientConfigSmartOnboarding(req);
	}

	@Override
	public InsureeRegistrationQuerySmartOnboardingDataRsp querySmartOnboardingData(InsureeRegistrationQuerySmartOnboardingDataRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().querySmartOnboardingData(req);
	}

	@Override
	public InsureeRegistrationDecideSmartOnboardingRsp decideSmartOnboarding(InsureeRegistrationDecideSmartOnboardingRq req) throws EhrException {
		return getInsureeRegistrationEBPAccess().decideSmartOnboarding(req);
	}
}
