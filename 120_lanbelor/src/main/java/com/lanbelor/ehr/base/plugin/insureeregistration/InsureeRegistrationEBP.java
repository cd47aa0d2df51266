/*
 * Gives one session the insuree registration operations by passing each call on to a handler that
 * the plugin base looks up by name. Most operations ask that handler for the executor of the
 * operation and call its execBase with the request and an optional STLSoap, then cast the untyped
 * result to the typed response. The last five operation pairs call typed methods on the handler
 * directly, so they need no cast. Each operation comes in two forms: one takes the caller's
 * STLSoap, and the other passes null in its place. Building the plugin also registers a servlet
 * executer on the session, and the configuration comes from one static COBCfg that all instances
 * share.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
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
import com.lanbelor.ehr.base.plugin.insureeregistration.handler.InsureeRegistrationHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Package-private and final, so only code in this package can create it, and the interface it
 * implements is the type callers see. The class keeps no state of its own beyond what
 * EhrBasePlugin holds. Every operation reaches the handler again through
 * getInsureeRegistrationHandler at call time.
 */
final class InsureeRegistrationEBP
extends EhrBasePlugin<InsureeRegistrationEBPCfg>
implements InsureeRegistrationEBPAccess
{
  /**
   * Built once when the class loads and shared by every plugin instance in every session; the
   * constructor hands it to EhrBasePlugin. It is typed to InsureeRegistrationEBPCfg, filters with
   * that same class, uses the COB_ONLY resolver, and is named with the same string, so changing
   * the config class means changing all four together.
   */
  private static final COBCfg<InsureeRegistrationEBPCfg> ebpCobCfg = 
    new COBCfg(
      new COBIteratorFilterClass(InsureeRegistrationEBPCfg.class), 
      EhrBaseService.class, 
      COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 
      InsureeRegistrationEBPCfg.class, 
      null, 
      false, "InsureeRegistrationEBPCfg");

  /**
   * Requires a live session, because the constructor writes to it straight away. Any Exception
   * from the base constructor or from the registration step passes through unchanged, and then no
   * plugin is created.
   */
  InsureeRegistrationEBP(EhrSessionBase session)
  throws Exception
  {
    super(session, ebpCobCfg);
    // Runs only after super has finished, so the base plugin is set up before the session can send
    // requests to the new executer. Each construction creates a fresh
    // InsureeRegistrationEBPServletExecuter and adds it under the key "InsureeRegistrationAction"
    // on this session.
    session.addServletExecuter("InsureeRegistrationAction", new InsureeRegistrationEBPServletExecuter());
  }

  /**
   * The name, vendor and version are fixed strings that are the same for every instance and every
   * session.
   */
  public String getPluginName() {
    return "InsureeRegistrationEBP";
  }

  public String getPluginVendor() {
    return "Example Vendor";
  }

  public String getPluginVersion() {
    return "1.0";
  }

  /**
   * Looks the handler up under the name "InsureeRegistrationHandler" on every call instead of
   * keeping it, so each operation uses whatever getHandler returns at that moment. If an object of
   * another type is registered under that name, the cast throws ClassCastException, not
   * EhrException.
   */
  private InsureeRegistrationHandler getInsureeRegistrationHandler()
  throws EhrException
  {
    return (InsureeRegistrationHandler)getHandler("InsureeRegistrationHandler");
  }

  /**
   * Sets the pattern that most operations below follow: take the operation's executor from the
   * handler, pass the request and the caller's STLSoap to execBase, and cast the Object it
   * returns. If the executor returns some other type, the cast fails with ClassCastException at
   * this point.
   */
  public InsureeRegistrationCheckInsureeRsp checkInsuree(InsureeRegistrationCheckInsureeRq rq, STLSoap t)
  throws EhrException
  {
    return (InsureeRegistrationCheckInsureeRsp)getInsureeRegistrationHandler().getCheckInsureeExec().execBase(rq, t);
  }

  /**
   * The one-argument form calls exactly the same executor path, with null passed where the STLSoap
   * goes. Whatever execBase does without an STLSoap therefore applies to every overload of this
   * kind.
   */
  public InsureeRegistrationCheckInsureeRsp checkInsuree(InsureeRegistrationCheckInsureeRq rq)
      throws EhrException {
    return (InsureeRegistrationCheckInsureeRsp)getInsureeRegistrationHandler().getCheckInsureeExec().execBase(rq, null);
  }

  /**
   * Works like checkInsuree, but through the username executor and its own response type.
   */
  public InsureeRegistrationCheckUsernameRsp checkUsername(InsureeRegistrationCheckUsernameRq rq, STLSoap t) throws EhrException
  {
    return (InsureeRegistrationCheckUsernameRsp)getInsureeRegistrationHandler().getCheckUsernameExec().execBase(rq, t);
  }

  public InsureeRegistrationCheckUsernameRsp checkUsername(InsureeRegistrationCheckUsernameRq rq)
      throws EhrException {
    return (InsureeRegistrationCheckUsernameRsp)getInsureeRegistrationHandler().getCheckUsernameExec().execBase(rq, null);
  }

  /**
   * Same pattern; the request and response types are specific to the KvnrDob check, and the
   * executor comes from getCheckKvnrDobExec.
   */
  public InsureeRegistrationCheckKvnrDobRsp checkKvnrDob(InsureeRegistrationCheckKvnrDobRq rq, STLSoap t)
  throws EhrException
  {
    return (InsureeRegistrationCheckKvnrDobRsp)getInsureeRegistrationHandler().getCheckKvnrDobExec().execBase(rq, t);
  }

  public InsureeRegistrationCheckKvnrDobRsp checkKvnrDob(InsureeRegistrationCheckKvnrDobRq rq)
      throws EhrException {
    return (InsureeRegistrationCheckKvnrDobRsp)getInsureeRegistrationHandler().getCheckKvnrDobExec().execBase(rq, null);
  }

  /**
   * The four loadClientConfig operations (registration, verification, video ident, agreement) each
   * use their own executor and their own response type, but reach it the same way.
   */
  public InsureeRegistrationLoadClientConfigRegistrationRsp loadClientConfigRegistration(InsureeRegistrationLoadClientConfigRegistrationRq rq, STLSoap t)
  throws EhrException
  {
    return (InsureeRegistrationLoadClientConfigRegistrationRsp)getInsureeRegistrationHandler().getLoadClientConfigRegistrationExec().execBase(rq, t);
  }

  public InsureeRegistrationLoadClientConfigRegistrationRsp loadClientConfigRegistration(InsureeRegistrationLoadClientConfigRegistrationRq rq)
      throws EhrException {
    return (InsureeRegistrationLoadClientConfigRegistrationRsp)getInsureeRegistrationHandler().getLoadClientConfigRegistrationExec().execBase(rq, null);
  }

  public InsureeRegistrationLoadClientConfigVerificationRsp loadClientConfigVerification(InsureeRegistrationLoadClientConfigVerificationRq rq, STLSoap t)
  throws EhrException
  {
    return (InsureeRegistrationLoadClientConfigVerificationRsp)getInsureeRegistrationHandler().getLoadClientConfigVerificationExec().execBase(rq, t);
  }

  public InsureeRegistrationLoadClientConfigVerificationRsp loadClientConfigVerification(InsureeRegistrationLoadClientConfigVerificationRq rq)
      throws EhrException {
    return (InsureeRegistrationLoadClientConfigVerificationRsp)getInsureeRegistrationHandler().getLoadClientConfigVerificationExec().execBase(rq, null);
  }

  public InsureeRegistrationLoadClientConfigVideoIdentRsp loadClientConfigVideoIdent(InsureeRegistrationLoadClientConfigVideoIdentRq rq, STLSoap t)
  throws EhrException
  {
    return (InsureeRegistrationLoadClientConfigVideoIdentRsp)getInsureeRegistrationHandler().getLoadClientConfigVideoIdentExec().execBase(rq, t);
  }

  public InsureeRegistrationLoadClientConfigVideoIdentRsp loadClientConfigVideoIdent(InsureeRegistrationLoadClientConfigVideoIdentRq rq)
      throws EhrException {
    return (InsureeRegistrationLoadClientConfigVideoIdentRsp)getInsureeRegistrationHandler().getLoadClientConfigVideoIdentExec().execBase(rq, null);
  }

  public InsureeRegistrationLoadClientConfigAgreementRsp loadClientConfigAgreement(InsureeRegistrationLoadClientConfigAgreementRq rq, STLSoap t)
  throws EhrException
  {
    return (InsureeRegistrationLoadClientConfigAgreementRsp)getInsureeRegistrationHandler().getLoadClientConfigAgreementExec().execBase(rq, t);
  }

  public InsureeRegistrationLoadClientConfigAgreementRsp loadClientConfigAgreement(InsureeRegistrationLoadClientConfigAgreementRq rq)
      throws EhrException {
    return (InsureeRegistrationLoadClientConfigAgreementRsp)getInsureeRegistrationHandler().getLoadClientConfigAgreementExec().execBase(rq, null);
  }

  /**
   * sendSms and verifyCode are separate executor calls. The plugin does not link them or keep
   * anything between them, so any order between the two is left to the handler and its executors.
   */
  public InsureeRegistrationSendSmsRsp sendSms(InsureeRegistrationSendSmsRq rq, STLSoap t) throws EhrException
  {
    return (InsureeRegistrationSendSmsRsp)getInsureeRegistrationHandler().getSendSmsExec().execBase(rq, t);
  }

  public InsureeRegistrationSendSmsRsp sendSms(InsureeRegistrationSendSmsRq rq)
      throws EhrException {
    return (InsureeRegistrationSendSmsRsp)getInsureeRegistrationHandler().getSendSmsExec().execBase(rq, null);
  }

  public InsureeRegistrationVerifyCodeRsp verifyCode(InsureeRegistrationVerifyCodeRq rq, STLSoap t) throws EhrException
  {
    return (InsureeRegistrationVerifyCodeRsp)getInsureeRegistrationHandler().getVerifyCodeExec().execBase(rq, t);
  }

  public InsureeRegistrationVerifyCodeRsp verifyCode(InsureeRegistrationVerifyCodeRq rq)
      throws EhrException {
    return (InsureeRegistrationVerifyCodeRsp)getInsureeRegistrationHandler().getVerifyCodeExec().execBase(rq, null);
  }

  /**
   * sendEmail and verifyEmail use separate executors, like the SMS pair above, and the plugin
   * keeps no state between them.
   */
  public InsureeRegistrationSendEmailRsp sendEmail(InsureeRegistrationSendEmailRq rq, STLSoap t) throws EhrException
  {
    return (InsureeRegistrationSendEmailRsp)getInsureeRegistrationHandler().getSendEmailExec().execBase(rq, t);
  }

  public InsureeRegistrationSendEmailRsp sendEmail(InsureeRegistrationSendEmailRq rq)
      throws EhrException {
    return (InsureeRegistrationSendEmailRsp)getInsureeRegistrationHandler().getSendEmailExec().execBase(rq, null);
  }

  public InsureeRegistrationVerifyEmailRsp verifyEmail(InsureeRegistrationVerifyEmailRq rq, STLSoap t) throws EhrException
  {
    return (InsureeRegistrationVerifyEmailRsp)getInsureeRegistrationHandler().getVerifyEmailExec().execBase(rq, t);
  }

  public InsureeRegistrationVerifyEmailRsp verifyEmail(InsureeRegistrationVerifyEmailRq rq)
      throws EhrException {
    return (InsureeRegistrationVerifyEmailRsp)getInsureeRegistrationHandler().getVerifyEmailExec().execBase(rq, null);
  }

  /**
   * The video ident status, prepare and start operations each call their own executor. No ordering
   * between them is enforced in this class.
   */
  public InsureeRegistrationQueryVideoIdentStatusRsp queryVideoIdentStatus(InsureeRegistrationQueryVideoIdentStatusRq rq, STLSoap t)
  throws EhrException
  {
    return (InsureeRegistrationQueryVideoIdentStatusRsp)getInsureeRegistrationHandler().getQueryVideoIdentStatusExec().execBase(rq, t);
  }

  public InsureeRegistrationQueryVideoIdentStatusRsp queryVideoIdentStatus(InsureeRegistrationQueryVideoIdentStatusRq rq)
      throws EhrException {
    return (InsureeRegistrationQueryVideoIdentStatusRsp)getInsureeRegistrationHandler().getQueryVideoIdentStatusExec().execBase(rq, null);
  }

  public InsureeRegistrationPrepareVideoIdentRsp prepareVideoIdent(InsureeRegistrationPrepareVideoIdentRq rq, STLSoap t)
  throws EhrException
  {
    return (InsureeRegistrationPrepareVideoIdentRsp)getInsureeRegistrationHandler().getPrepareVideoIdentExec().execBase(rq, t);
  }

  public InsureeRegistrationPrepareVideoIdentRsp prepareVideoIdent(InsureeRegistrationPrepareVideoIdentRq rq)
      throws EhrException {
    return (InsureeRegistrationPrepareVideoIdentRsp)getInsureeRegistrationHandler().getPrepareVideoIdentExec().execBase(rq, null);
  }

  public InsureeRegistrationStartVideoIdentRsp startVideoIdent(InsureeRegistrationStartVideoIdentRq rq, STLSoap t) throws EhrException
  {
    return (InsureeRegistrationStartVideoIdentRsp)getInsureeRegistrationHandler().getStartVideoIdentExec().execBase(rq, t);
  }

  public InsureeRegistrationStartVideoIdentRsp startVideoIdent(InsureeRegistrationStartVideoIdentRq rq)
      throws EhrException {
    return (InsureeRegistrationStartVideoIdentRsp)getInsureeRegistrationHandler().getStartVideoIdentExec().execBase(rq, null);
  }

  /**
   * The only operation with no request object, so it calls the execBase overload that takes just
   * the STLSoap. The no-argument form below passes null to that same overload, which means an
   * STLSoap-only call and a call with no arguments reach the same executor.
   */
  public InsureeRegistrationLogoutRsp logout(STLSoap t) throws EhrException
  {
    return (InsureeRegistrationLogoutRsp)getInsureeRegistrationHandler().getLogoutExec().execBase(t);
  }

  public InsureeRegistrationLogoutRsp logout()
      throws EhrException {
    return (InsureeRegistrationLogoutRsp)getInsureeRegistrationHandler().getLogoutExec().execBase(null);
  }

  /**
   * Same pattern, through getGetUserInfoExec; the doubled "Get" comes from the handler's accessor
   * name.
   */
  public InsureeRegistrationGetUserInfoRsp getUserInfo(InsureeRegistrationGetUserInfoRq rq, STLSoap t) throws EhrException
  {
    return (InsureeRegistrationGetUserInfoRsp)getInsureeRegistrationHandler().getGetUserInfoExec().execBase(rq, t);
  }

  public InsureeRegistrationGetUserInfoRsp getUserInfo(InsureeRegistrationGetUserInfoRq rq)
      throws EhrException {
    return (InsureeRegistrationGetUserInfoRsp)getInsureeRegistrationHandler().getGetUserInfoExec().execBase(rq, null);
  }

  /**
   * Uses the updateAgreement executor with the caller's STLSoap or, in the overload below, with
   * null.
   */
  public InsureeRegistrationUpdateAgreementRsp updateAgreement(InsureeRegistrationUpdateAgreementRq rq, STLSoap t)
  throws EhrException
  {
    return (InsureeRegistrationUpdateAgreementRsp)getInsureeRegistrationHandler().getUpdateAgreementExec().execBase(rq, t);
  }

  public InsureeRegistrationUpdateAgreementRsp updateAgreement(InsureeRegistrationUpdateAgreementRq rq)
      throws EhrException {
    return (InsureeRegistrationUpdateAgreementRsp)getInsureeRegistrationHandler().getUpdateAgreementExec().execBase(rq, null);
  }
  
  /**
   * The response type is the shared InsureeRegistrationCheckRsp, not a type specific to email, and
   * checkMobilephone below returns the same type. A caller can therefore tell the two results
   * apart only by which method it called, not by the type of the result.
   */
  public InsureeRegistrationCheckRsp checkEmail(InsureeRegistrationCheckEmailRq rq, STLSoap t) throws EhrException {
    return (InsureeRegistrationCheckRsp)getInsureeRegistrationHandler().getCheckEmailExec().execBase(rq, t);
  }

  public InsureeRegistrationCheckRsp checkEmail(InsureeRegistrationCheckEmailRq rq)
      throws EhrException {
    return (InsureeRegistrationCheckRsp)getInsureeRegistrationHandler().getCheckEmailExec().execBase(rq, null);
  }

  /**
   * Same as checkEmail, but through the mobilephone executor, and it returns the same shared
   * response type.
   */
  public InsureeRegistrationCheckRsp checkMobilephone(InsureeRegistrationCheckMobilephoneRq rq, STLSoap t) throws EhrException
  {
    return (InsureeRegistrationCheckRsp)getInsureeRegistrationHandler().getCheckMobilephoneExec().execBase(rq, t);
  }

  public InsureeRegistrationCheckRsp checkMobilephone(InsureeRegistrationCheckMobilephoneRq rq)
      throws EhrException {
    return (InsureeRegistrationCheckRsp)getInsureeRegistrationHandler().getCheckMobilephoneExec().execBase(rq, null);
  }
  
  /**
   * From here to the end, operations call typed methods on the handler instead of an executor, so
   * the result needs no cast and a mismatch in types shows up at compile time, not at run time.
   * The STLSoap is still passed through as given.
   */
  @Override
  public InsureeRegistrationVerifyPhoneNumberChangeRsp verifyPhoneNumberChange(final InsureeRegistrationVerifyPhoneNumberChangeRq rq, final STLSoap t) throws EhrException{
	  return getInsureeRegistrationHandler().verifyPhoneNumberChange(rq, t);
  }

  /**
   * Passes null for the STLSoap to the same handler method, in the same way as the executor-based
   * overloads.
   */
  @Override
  public InsureeRegistrationVerifyPhoneNumberChangeRsp verifyPhoneNumberChange(final InsureeRegistrationVerifyPhoneNumberChangeRq rq) throws EhrException{
	  return getInsureeRegistrationHandler().verifyPhoneNumberChange(rq, null);
  }
  
  /**
   * Calls the handler's typed verifyEmailChange method, with no executor in between.
   */
  @Override
  public InsureeRegistrationVerifyEmailChangeRsp verifyEmailChange(final InsureeRegistrationVerifyEmailChangeRq rq, final STLSoap t) throws EhrException{
	  return getInsureeRegistrationHandler().verifyEmailChange(rq, t);
  }

  @Override
  public InsureeRegistrationVerifyEmailChangeRsp verifyEmailChange(final InsureeRegistrationVerifyEmailChangeRq rq) throws EhrException{
	  return getInsureeRegistrationHandler().verifyEmailChange(rq, null);
  }

  /**
   * Loads the smart onboarding client config through a typed handler method, not through an
   * executor like the other four loadClientConfig operations.
   */
  @Override
  public InsureeRegistrationLoadClientConfigSmartOnboardingRsp loadClientConfigSmartOnboarding(final InsureeRegistrationLoadClientConfigSmartOnboardingRq rq, final STLSoap t) throws EhrException{
    return getInsureeRegistrationHandler().loadClientConfigSmartOnboarding(rq, t);
  }

  @Override
  public InsureeRegistrationLoadClientConfigSmartOnboardingRsp loadClientConfigSmartOnboarding(final InsureeRegistrationLoadClientConfigSmartOnboardingRq rq) throws EhrException{
    return getInsureeRegistrationHandler().loadClientConfigSmartOnboarding(rq, null);
  }

  /**
   * Calls a typed handler method as well; the plugin adds nothing to the request or the response.
   */
  @Override
  public InsureeRegistrationQuerySmartOnboardingDataRsp querySmartOnboardingData(final InsureeRegistrationQuerySmartOnboardingDataRq rq, final STLSoap t) throws EhrException {
    return getInsureeRegistrationHandler().querySmartOnboardingData(rq, t);
  }

  @Override
  public InsureeRegistrationQuerySmartOnboardingDataRsp querySmartOnboardingData(final InsureeRegistrationQuerySmartOnboardingDataRq rq) throws EhrException {
    return getInsureeRegistrationHandler().querySmartOnboardingData(rq, null);
  }

  /**
   * The last of the typed operations; the request goes unchanged to the handler's
   * decideSmartOnboarding.
   */
  @Override
  public InsureeRegistrationDecideSmartOnboardingRsp decideSmartOnboarding(final InsureeRegistrationDecideSmartOnboardingRq rq, final STLSoap t) throws EhrException {
    return getInsureeRegistrationHandler().decideSmartOnboarding(rq, t);
  }

  /**
   * Passes null for the STLSoap, like every other overload that has no STLSoap parameter.
   */
  @Override
  public InsureeRegistrationDecideSmartOnboardingRsp decideSmartOnboarding(final InsureeRegistrationDecideSmartOnboardingRq rq) throws EhrException {
    return getInsureeRegistrationHandler().decideSmartOnboarding(rq, null);
  }
}
