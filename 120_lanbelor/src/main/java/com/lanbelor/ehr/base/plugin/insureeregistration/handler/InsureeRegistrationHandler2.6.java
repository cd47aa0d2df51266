package com.lanbelor.ehr.base.plugin.insureeregistration.handler;

import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.codesystem.util.CodeSystemConfigGwtConverter;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRsp;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.codes.ValueSetAccess;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.InsureeRegistrationEBPCfg;
import com.lanbelor.ehr.base.plugin.insureeregistration.core.ValidatorKvnr;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigAgreement;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigRegistration;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVerification;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVideoIdent;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigAgreementRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigAgreementRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigRegistrationRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigRegistrationRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVerificationRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVerificationRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVideoIdentRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVideoIdentRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLogoutRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.StringValidationInfo;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import java.util.List;

/**
 * Plugin handler that serves the client configuration for each insuree registration step
 * (registration, verification, video ident, agreement) and handles logout. Every operation is
 * exposed as a single exec object created once per handler instance.
 */
public class InsureeRegistrationHandler2 extends EhrBasePluginHandler<InsureeRegistrationEBPCfg> {
  public static final String LOGOUT = "logout";
  
  public static final String HANDLE_LOAD_CLIENT_CONFIG_VERIFICATION = "loadClientConfigVerification";
  public static final String HANDLE_LOAD_CLIENT_CONFIG_VIDEO_IDENT = "loadClientConfigVideoIdent";
  public static final String HANDLE_LOAD_CLIENT_CONFIG_AGREEMENT = "loadClientConfigAgreement";
  public static final String HANDLE_GET_USER_INFO = "getUserInfo";
  
  /**
   * Builds the identification request body with three sections: customData, processData and
   * contactDataProvided. Only the callback URLs are optional; every other argument is put as
   * given, without checks.
   */
  protected JSONObject createJsonPostIdent(String referenceId, String targetCountry, String preferredLanguage,
      String webHookUrl, String kvnr, String birthdate, String salutation, String firstName, String lastName,
      String mobilePhone, String email, String callbackUrlCouponRequested, String callbackUrlReviewPending,
      String callbackUrlIncomplete, String callbackUrlSuccess, String callbackUrlDeclined) throws JSONException {
    JSONObject jsonPostIdent = new JSONObject();
    
    JSONObject jsonCustomData = new JSONObject();
    // The KVNR and birthdate go out under the generic keys custom1 and custom2. Swapping these two
    // puts changes which value the receiver reads under each key.
    jsonCustomData.put("custom1", kvnr);
    jsonCustomData.put("custom2", birthdate);
    jsonPostIdent.put("customData", jsonCustomData);
    
    JSONObject jsonProcessData = new JSONObject();
    jsonProcessData.put("targetCountry", targetCountry);
    jsonProcessData.put("preferredLanguage", preferredLanguage);
    jsonProcessData.put("webHookUrl", webHookUrl);
    jsonProcessData.put("referenceId", referenceId);
    
    // A callback URL that is null or empty leaves its key out of processData entirely. A set one
    // is wrapped as an object, for example {"callbackUrlSuccess": {"webUrl": "<url>"}}. The same
    // rule applies to all five callbacks below.
    if (callbackUrlCouponRequested != null && !callbackUrlCouponRequested.isEmpty()) {
      JSONObject jsonCallbackUrlCouponRequested = new JSONObject();
      jsonCallbackUrlCouponRequested.put("webUrl", callbackUrlCouponRequested);
      jsonProcessData.put("callbackUrlCouponRequested", jsonCallbackUrlCouponRequested);
    }
    if (callbackUrlReviewPending != null && !callbackUrlReviewPending.isEmpty()) {
      JSONObject jsonCallbackUrlReviewPending = new JSONObject();
      jsonCallbackUrlReviewPending.put("webUrl", callbackUrlReviewPending);
      jsonProcessData.put("callbackUrlReviewPending", jsonCallbackUrlReviewPending);
    }
    if (callbackUrlIncomplete != null && !callbackUrlIncomplete.isEmpty()) {
      JSONObject jsonCallbackUrlIncomplete = new JSONObject();
      jsonCallbackUrlIncomplete.put("webUrl", callbackUrlIncomplete);
      jsonProcessData.put("callbackUrlIncomplete", jsonCallbackUrlIncomplete);
    }
    if (callbackUrlSuccess != null && !callbackUrlSuccess.isEmpty()) {
      JSONObject jsonCallbackUrlSuccess = new JSONObject();
      jsonCallbackUrlSuccess.put("webUrl", callbackUrlSuccess);
      jsonProcessData.put("callbackUrlSuccess", jsonCallbackUrlSuccess);
    }
    if (callbackUrlDeclined != null && !callbackUrlDeclined.isEmpty()) {
      JSONObject jsonCallbackUrlDeclined = new JSONObject();
      jsonCallbackUrlDeclined.put("webUrl", callbackUrlDeclined);
      jsonProcessData.put("callbackUrlDeclined", jsonCallbackUrlDeclined);
    }
    jsonPostIdent.put("processData", jsonProcessData);
    
    JSONObject jsonContactData = new JSONObject();
    jsonContactData.put("salutation", salutation);
    jsonContactData.put("firstName", firstName);
    jsonContactData.put("lastName", lastName);
    jsonContactData.put("mobilePhone", mobilePhone);
    jsonContactData.put("email", email);
    jsonPostIdent.put("contactDataProvided", jsonContactData);
    
    return jsonPostIdent;
  }
  
  private InsureeRegistrationLoadClientConfigRegistrationRsp _loadClientConfigRegistration(
      InsureeRegistrationLoadClientConfigRegistrationRq rq, STLSoap t) throws EhrException {
    t.info("InsureeRegistrationHandler -> ############ loadClientConfigRegistration ############ rq :" + rq);
    InsureeRegistrationEBPCfg config = (InsureeRegistrationEBPCfg) getCfg();
    InsureeRegistrationClientConfigRegistration clientConfig = new InsureeRegistrationClientConfigRegistration();
    
    String languageCode = rq.getLanguageCode();
    t.info("languageCode: " + languageCode);
    
    // Every failure in this block ends up as the same CONFIG EhrException, including the cast of
    // the plugin access, the validation-info casts and the gender lookup. The cause survives only
    // in the trans log entry added before the rethrow.
    try {
      populateClientConfig(rq, config, clientConfig, t);
      // These settings are copied straight from the plugin config, with no null or range checks.
      clientConfig.setUrlTermsOfUse(config.getUrlTermsOfUse());
      clientConfig.setUrlDataPrivacy(config.getUrlDataPrivacy());
      clientConfig.setValidateKvnr(config.isValidateKvnr());
      clientConfig.setLegalAge(config.getLegalAge());
      
      // Each validation info is copied only when it is configured, so an unset one keeps whatever
      // default the new client config object holds. Each converted object must be a
      // StringValidationInfo, or the cast fails into the CONFIG error.
      if (config.getValidationInfoGender() != null) {
        clientConfig.setValidationInfoGender((StringValidationInfo) CodeSystemConfigGwtConverter
            .recreateCodeObjectAndInitTyped(config.getValidationInfoGender()));
      }
      if (config.getValidationInfoKvnr() != null) {
        clientConfig.setValidationInfoKvnr((StringValidationInfo) CodeSystemConfigGwtConverter
            .recreateCodeObjectAndInitTyped(config.getValidationInfoKvnr()));
      }
      if (config.getValidationInfoBirthdate() != null) {
        clientConfig.setValidationInfoBirthdate((StringValidationInfo) CodeSystemConfigGwtConverter
            .recreateCodeObjectAndInitTyped(config.getValidationInfoBirthdate()));
      }
      if (config.getValidationInfoGivenName() != null) {
        clientConfig.setValidationInfoGivenName((StringValidationInfo) CodeSystemConfigGwtConverter
            .recreateCodeObjectAndInitTyped(config.getValidationInfoGivenName()));
      }
      if (config.getValidationInfoFamilyName() != null) {
        clientConfig.setValidationInfoFamilyName((StringValidationInfo) CodeSystemConfigGwtConverter
            .recreateCodeObjectAndInitTyped(config.getValidationInfoFamilyName()));
      }
      if (config.getValidationInfoMobilePhone() != null) {
        clientConfig.setValidationInfoMobilePhone((StringValidationInfo) CodeSystemConfigGwtConverter
            .recreateCodeObjectAndInitTyped(config.getValidationInfoMobilePhone()));
      }
      if (config.getValidationInfoEmail() != null) {
        clientConfig.setValidationInfoEmail((StringValidationInfo) CodeSystemConfigGwtConverter
            .recreateCodeObjectAndInitTyped(config.getValidationInfoEmail()));
      }
      if (config.getValidationInfoSecurityQuestion() != null) {
        clientConfig.setValidationInfoSecurityQuestion((StringValidationInfo) CodeSystemConfigGwtConverter
            .recreateCodeObjectAndInitTyped(config.getValidationInfoSecurityQuestion()));
      }
      if (config.getValidationInfoSecurityAnswer() != null) {
        clientConfig.setValidationInfoSecurityAnswer((StringValidationInfo) CodeSystemConfigGwtConverter
            .recreateCodeObjectAndInitTyped(config.getValidationInfoSecurityAnswer()));
      }
      if (config.getValidationInfoUsername() != null) {
        clientConfig.setValidationInfoUsername((StringValidationInfo) CodeSystemConfigGwtConverter
            .recreateCodeObjectAndInitTyped(config.getValidationInfoUsername()));
      }
      if (config.getValidationInfoPassword() != null) {
        clientConfig.setValidationInfoPassword((StringValidationInfo) CodeSystemConfigGwtConverter
            .recreateCodeObjectAndInitTyped(config.getValidationInfoPassword()));
      }
      if (config.getValidationInfoVerificationCode() != null) {
        clientConfig.setValidationInfoVerificationCode((StringValidationInfo) CodeSystemConfigGwtConverter
            .recreateCodeObjectAndInitTyped(config.getValidationInfoVerificationCode()));
      }
      
      clientConfig.setCheckUniqueEmail(config.isCheckUniqueEmail());
      clientConfig.setCheckUniqueMobilePhone(config.isCheckUniqueMobilePhone());
      
      // The value-set plugin is looked up by name for each request and cast to ValueSetAccess. A
      // lookup under a different name or type fails the whole registration config load.
      ValueSetAccess valueSetEbp = (ValueSetAccess) getSession().getPluginAccess("CodeServiceEBP");
      
      // Load the gender codes in the requested language
      t.startPart(getClass(), "Load genders");
      // The finally closes the part opened by startPart even when the lookup throws, so the trans
      // log stays balanced before the outer catch records the failure.
      try {
        SchemeSetRq rqSchemeSetGender = new SchemeSetRq(CSDefinition.PatientDemographics,
            new SchemeSetDefinition[] { SchemeSetDefinition.Gender });
        // The request's language code is passed through unchecked, including null, so the gender
        // codes come back in whatever language the code service picks for it.
        rqSchemeSetGender.setLang(languageCode);
        SchemeSetRsp rspSchemeSetGender = valueSetEbp.getSchemeSetIntern(rqSchemeSetGender);
        // Only the first scheme set in the response is read; the request asks for the Gender
        // definition alone. An empty result list throws here, and the outer catch turns that into
        // the generic CONFIG error.
        SchemeSet schemeSetGender = (SchemeSet) rspSchemeSetGender.getSchemeSet().get(0);
        List<Code> codesGender = schemeSetGender.getCodes();
        clientConfig.setCodesGender(codesGender);
      } finally {
        t.stopActPart();
      }
    } catch (Exception e) {
      t.addException(STLLevel.ERROR, new STLException(e));
      
      throw new EhrException(EhrExceptionCode.CONFIG, "There was a problem loading the config");
    }
    
    InsureeRegistrationLoadClientConfigRegistrationRsp rsp = new InsureeRegistrationLoadClientConfigRegistrationRsp(
        clientConfig);
    
    return rsp;
  }
  
  /**
   * This handle name is a literal string, while the other loaders use the HANDLE_ constants.
   * Renaming the handle means changing the string here.
   */
  private SHandlerExecRspRq<InsureeRegistrationLoadClientConfigRegistrationRsp,
      InsureeRegistrationLoadClientConfigRegistrationRq> _loadClientConfigRegistrationExec =
          new SHandlerExecRspRq<InsureeRegistrationLoadClientConfigRegistrationRsp,
              InsureeRegistrationLoadClientConfigRegistrationRq>(
              new SExecPlanSessionNoRqValidation(this, "loadClientConfigRegistration")) {
            @Override
            protected InsureeRegistrationLoadClientConfigRegistrationRsp exec(
                InsureeRegistrationLoadClientConfigRegistrationRq rq, STLSoap t) throws Exception {
              return _loadClientConfigRegistration(rq, t);
            }
          };
  
  /**
   * Returns the same exec instance on every call; the other getters below do the same.
   */
  public SHandlerExecRspRq<InsureeRegistrationLoadClientConfigRegistrationRsp,
      InsureeRegistrationLoadClientConfigRegistrationRq> getLoadClientConfigRegistrationExec() {
    return _loadClientConfigRegistrationExec;
  }
  
  private InsureeRegistrationLoadClientConfigVerificationRsp _loadClientConfigVerification(
      InsureeRegistrationLoadClientConfigVerificationRq rq, STLSoap t) throws EhrException {
    t.info("InsureeRegistrationHandler -> ############ loadClientConfigVerification ############ rq :" + rq);
    InsureeRegistrationEBPCfg config = (InsureeRegistrationEBPCfg) getCfg();
    InsureeRegistrationClientConfigVerification clientConfig = new InsureeRegistrationClientConfigVerification();
    
    String languageCode = rq.getLanguageCode();
    t.info("languageCode: " + languageCode);
    
    try {
      // The verification step gets only the common part filled by populateClientConfig, with no
      // fields of its own.
      populateClientConfig(rq, config, clientConfig, t);
    } catch (Exception e) {
      t.addException(STLLevel.ERROR, new STLException(e));
      
      throw new EhrException(EhrExceptionCode.CONFIG, "There was a problem loading the config");
    }
    
    InsureeRegistrationLoadClientConfigVerificationRsp rsp = new InsureeRegistrationLoadClientConfigVerificationRsp(
        clientConfig);
    
    return rsp;
  }
  
  private SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVerificationRsp,
      InsureeRegistrationLoadClientConfigVerificationRq> _loadClientConfigVerificationExec =
          new SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVerificationRsp,
              InsureeRegistrationLoadClientConfigVerificationRq>(
              new SExecPlanSessionNoRqValidation(this, HANDLE_LOAD_CLIENT_CONFIG_VERIFICATION)) {
            @Override
            protected InsureeRegistrationLoadClientConfigVerificationRsp exec(
                InsureeRegistrationLoadClientConfigVerificationRq rq, STLSoap t) throws Exception {
              return _loadClientConfigVerification(rq, t);
            }
          };
  
  public SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVerificationRsp,
      InsureeRegistrationLoadClientConfigVerificationRq> getLoadClientConfigVerificationExec() {
    return _loadClientConfigVerificationExec;
  }
  
  private InsureeRegistrationLoadClientConfigVideoIdentRsp _loadClientConfigVideoIdent(
      InsureeRegistrationLoadClientConfigVideoIdentRq rq, STLSoap t) throws EhrException {
    t.info("InsureeRegistrationHandler -> ############ loadClientConfigVideoIdent ############ rq :" + rq);
    InsureeRegistrationEBPCfg config = (InsureeRegistrationEBPCfg) getCfg();
    InsureeRegistrationClientConfigVideoIdent clientConfig = new InsureeRegistrationClientConfigVideoIdent();
    
    String languageCode = rq.getLanguageCode();
    t.info("languageCode: " + languageCode);
    
    try {
      populateClientConfig(rq, config, clientConfig, t);
      // Video ident adds only the participating-HCP file name and its enable flag to the common
      // part.
      clientConfig.setFileNameParticipatingHcps(config.getFileNameParticipatingHcps());
      clientConfig.setEnableVideoIdent(config.isEnableVideoIdent());
    } catch (Exception e) {
      t.addException(STLLevel.ERROR, new STLException(e));
      
      throw new EhrException(EhrExceptionCode.CONFIG, "There was a problem loading the config");
    }
    
    InsureeRegistrationLoadClientConfigVideoIdentRsp rsp = new InsureeRegistrationLoadClientConfigVideoIdentRsp(
        clientConfig);
    
    return rsp;
  }
  
  private SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVideoIdentRsp,
      InsureeRegistrationLoadClientConfigVideoIdentRq> _loadClientConfigVideoIdentExec =
          new SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVideoIdentRsp,
              InsureeRegistrationLoadClientConfigVideoIdentRq>(
              new SExecPlanSessionNoRqValidation(this, HANDLE_LOAD_CLIENT_CONFIG_VIDEO_IDENT)) {
            @Override
            protected InsureeRegistrationLoadClientConfigVideoIdentRsp exec(
                InsureeRegistrationLoadClientConfigVideoIdentRq rq, STLSoap t) throws Exception {
              return _loadClientConfigVideoIdent(rq, t);
            }
          };
  
  public SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVideoIdentRsp,
      InsureeRegistrationLoadClientConfigVideoIdentRq> getLoadClientConfigVideoIdentExec() {
    return _loadClientConfigVideoIdentExec;
  }
  
  private InsureeRegistrationLoadClientConfigAgreementRsp _loadClientConfigAgreement(
      InsureeRegistrationLoadClientConfigAgreementRq rq, STLSoap t) throws EhrException {
    t.info("InsureeRegistrationHandler -> ############ loadClientConfigAgreement ############ rq :" + rq);
    InsureeRegistrationEBPCfg config = (InsureeRegistrationEBPCfg) getCfg();
    InsureeRegistrationClientConfigAgreement clientConfig = new InsureeRegistrationClientConfigAgreement();
    
    String languageCode = rq.getLanguageCode();
    t.info("languageCode: " + languageCode);
    
    try {
      populateClientConfig(rq, config, clientConfig, t);
      // The agreement step adds only the portal and help URLs to the common part.
      clientConfig.setUrlPortal(config.getUrlPortal());
      clientConfig.setUrlHelp(config.getUrlHelp());
    } catch (Exception e) {
      t.addException(STLLevel.ERROR, new STLException(e));
      
      throw new EhrException(EhrExceptionCode.CONFIG, "There was a problem loading the config");
    }
    
    InsureeRegistrationLoadClientConfigAgreementRsp rsp = new InsureeRegistrationLoadClientConfigAgreementRsp(
        clientConfig);
    
    return rsp;
  }
  
  private SHandlerExecRspRq<InsureeRegistrationLoadClientConfigAgreementRsp,
      InsureeRegistrationLoadClientConfigAgreementRq> _loadClientConfigAgreementExec =
          new SHandlerExecRspRq<InsureeRegistrationLoadClientConfigAgreementRsp,
              InsureeRegistrationLoadClientConfigAgreementRq>(
              new SExecPlanSessionNoRqValidation(this, HANDLE_LOAD_CLIENT_CONFIG_AGREEMENT)) {
            @Override
            protected InsureeRegistrationLoadClientConfigAgreementRsp exec(
                InsureeRegistrationLoadClientConfigAgreementRq rq, STLSoap t) throws Exception {
              return _loadClientConfigAgreement(rq, t);
            }
          };
  
  public SHandlerExecRspRq<InsureeRegistrationLoadClientConfigAgreementRsp,
      InsureeRegistrationLoadClientConfigAgreementRq> getLoadClientConfigAgreementExec() {
    return _loadClientConfigAgreementExec;
  }
  
  /**
   * Returns true only when validation is enabled and the KVNR passes, and never returns false with
   * validation on, because a failed check throws instead. With validateKvnr false it returns false
   * without looking at the KVNR, so false means "not checked", not "invalid".
   */
  protected boolean validateKvnr(boolean validateKvnr, String kvnr, STLSoap t) throws EhrException {
    boolean isKvnrValid = false;
    t.info("validateKvnr: " + validateKvnr);
    if (validateKvnr) {
      isKvnrValid = ValidatorKvnr.isValidKvnr(kvnr);
      t.info("isKvnrValid: " + isKvnrValid);
      if (!isKvnrValid) {
        // The error code is built here with "VALIDATION" for both of its arguments rather than
        // taken from a shared constant. Callers that match on it depend on that exact string.
        throw new EhrException(new EhrExceptionCode("VALIDATION", "VALIDATION"), "KVNR is not valid!");
      }
    }
    return isKvnrValid;
  }
  
  /**
   * Logout reads no request body, so this uses the response-only exec type registered under
   * LOGOUT.
   */
  private SHandlerExecRsp<InsureeRegistrationLogoutRsp> _logoutExec = new SHandlerExecRsp<InsureeRegistrationLogoutRsp>(
      this, LOGOUT) {
    @Override
    protected InsureeRegistrationLogoutRsp exec(STLSoap t) throws Exception {
      return _logout(t);
    }
  };
  
  public SHandlerExecRsp<InsureeRegistrationLogoutRsp> getLogoutExec() {
    return _logoutExec;
  }
  
  private InsureeRegistrationLogoutRsp _logout(STLSoap t) throws EhrException {
    t.info("InsureeRegistrationHandler -> ############ logout ############");
    
    // Logout is delegated to the SAML assertion login plugin of the current session. The response
    // carries no data, and any failure in that plugin propagates unchanged.
    SamlAssertionLoginEBPAccess samlAssertionLoginEBPAccess = (SamlAssertionLoginEBPAccess) getSession()
        .getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME);
    samlAssertionLoginEBPAccess.logout();
    
    return new InsureeRegistrationLogoutRsp();
  }
}
