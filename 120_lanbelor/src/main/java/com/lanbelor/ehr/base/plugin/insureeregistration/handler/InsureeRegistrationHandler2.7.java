package com.lanbelor.ehr.base.plugin.insureeregistration.handler;

import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanBase;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.email.EmailEBPAccess;
import com.lanbelor.ehr.base.plugin.email.data.EmailSendRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.InsureeRegistrationEBPCfg;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationGetUserInfoRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationGetUserInfoRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationUpdateAgreementRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationUpdateAgreementRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyPhoneNumberChangeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyPhoneNumberChangeRsp;
import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.base.plugin.user.util.KeycloakUserUtil;
import com.lanbelor.ehr.base.session.AsynchronousActionWaitMap;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.saml.artifact.ArtifactClaim;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;

/**
 * Handles getUserInfo, updateAgreement and verifyPhoneNumberChange. Each one is reached through an
 * SHandlerExecRspRq built on an SExecPlanSessionNoRqValidation with its handle name. Each reads
 * useMock from the plugin config on every call.
 */
public class InsureeRegistrationHandler2 extends EhrBasePluginHandler<InsureeRegistrationEBPCfg> {

  private InsureeRegistrationGetUserInfoRsp _getUserInfo(InsureeRegistrationGetUserInfoRq rq, STLSoap t) throws EhrException {
    t.info("InsureeRegistrationHandler -> ############ getUserInfo ############" + " rq :" + rq);

    InsureeRegistrationGetUserInfoRsp rsp = null;
    InsureeRegistrationEBPCfg config = (InsureeRegistrationEBPCfg)this.getCfg();

    boolean useMock = config.isUseMock();
    t.info("useMock: " + useMock);

    // Without mock mode the names come from the logged-in Keycloak user. Note the order: surname
    // first, then given name.
    if (!useMock) {
      KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess)this.getSession().getPluginAccess("KeycloakManagementEBP");
      KeycloakUserResponse keyCloakUserResponse = keycloakManagementEbp.getLoggedInUser(t);
      rsp = new InsureeRegistrationGetUserInfoRsp(keyCloakUserResponse.getSurname(), keyCloakUserResponse.getName());
    } else {
      // Mock mode returns fixed names and never contacts Keycloak.
      rsp = new InsureeRegistrationGetUserInfoRsp("MockFamilyName", "MockGivenName");
    }

    return rsp;
  }

  private SHandlerExecRspRq<InsureeRegistrationGetUserInfoRsp, InsureeRegistrationGetUserInfoRq> _getUserInfoExec = new SHandlerExecRspRq<InsureeRegistrationGetUserInfoRsp, InsureeRegistrationGetUserInfoRq>((SExecPlanBase)new SExecPlanSessionNoRqValidation(this, "getUserInfo")) {
    @Override
    protected InsureeRegistrationGetUserInfoRsp exec(InsureeRegistrationGetUserInfoRq rq, STLSoap t) throws Exception {
      return InsureeRegistrationHandler2.this._getUserInfo(rq, t);
    }
  };

  public static final String HANDLE_UPDATE_AGREEMENT = "updateAgreement";

  public SHandlerExecRspRq<InsureeRegistrationGetUserInfoRsp, InsureeRegistrationGetUserInfoRq> getGetUserInfoExec() {
    return this._getUserInfoExec;
  }

  private InsureeRegistrationUpdateAgreementRsp _updateAgreement(InsureeRegistrationUpdateAgreementRq rq, STLSoap t) throws EhrException {
    t.info("InsureeRegistrationHandler -> ############ updateAgreement ############" + " rq :" + rq);

    InsureeRegistrationUpdateAgreementRsp rsp = null;
    InsureeRegistrationEBPCfg config = (InsureeRegistrationEBPCfg)this.getCfg();

    boolean useMock = config.isUseMock();
    t.info("useMock: " + useMock);

    boolean versionTermsOfUseAvailable = false;
    boolean versionDataPrivacyAvailable = false;

    String versionTermsOfUse = config.getVersionTermsOfUse();
    if (versionTermsOfUse != null && !versionTermsOfUse.isEmpty()) {
      t.info("The 'terms of use' version from config: " + versionTermsOfUse);
      versionTermsOfUseAvailable = true;
    }
    String versionDataPrivacy = config.getVersionDataPrivacy();
    if (versionDataPrivacy != null && !versionDataPrivacy.isEmpty()) {
      t.info("The 'data privacy' version from config: " + versionDataPrivacy);
      versionDataPrivacyAvailable = true;
    }
    // At least one agreement version must be configured. If only one is set, only that agreement's
    // version and date are written, and the other is left as loaded.
    if (!versionTermsOfUseAvailable && !versionDataPrivacyAvailable) {
      t.info("No versions for 'terms of use' and 'data privacy' configured!");
      throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No versions for 'terms of use' and 'data privacy' configured!");
    }

    // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It uses
    // the JVM default time zone, and "X" writes the offset: "Z" for UTC, "+01" for one hour east.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
    Date dateNow = new Date();
    // Both agreements get the same timestamp, so their accept dates always match.
    String dateAsString = df.format(dateNow);
    t.info("Accept date to use: " + dateAsString);

    // In mock mode no Keycloak update and no email happen. The version check above still runs and
    // can still throw.
    if (!useMock) {
      // Update keyCloak user with agreement-versions
      KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess)this.getSession().getPluginAccess("KeycloakManagementEBP");
      KeycloakUserResponse kcUserResponse = keycloakManagementEbp.getLoggedInUser(t);
      // The update request is built from the loaded user, and only the agreement fields configured
      // below are set on it.
      KeycloakUserRequest kcUserRequest = KeycloakUserUtil.createKeycloakUserRequest(kcUserResponse);
      t.info("Current 'terms of use' version of the user: " + kcUserResponse.getNBVersion());
      t.info("Current 'terms of use' accept date of the user: " + kcUserResponse.getNBAccept());
      if (versionTermsOfUseAvailable) {
        t.info("Set the 'terms of use' version of the user to: " + versionTermsOfUse);
        t.info("Set the 'terms of use' accept date of the user to: " + dateAsString);
        kcUserRequest.setNBVersion(versionTermsOfUse);
        kcUserRequest.setNBAccept(dateAsString);
      }
      t.info("Current 'data privacy' version of the user: " + kcUserResponse.getDSVersion());
      t.info("Current 'data privacy' accept date of the user: " + kcUserResponse.getDSAccept());
      if (versionDataPrivacyAvailable) {
        t.info("Set the 'data privacy' version of the user to: " + versionDataPrivacy);
        t.info("Set the 'data privacy' accept date of the user to: " + dateAsString);
        kcUserRequest.setDSVersion(versionDataPrivacy);
        kcUserRequest.setDSAccept(dateAsString);
      }
      t.info("Update agreement versions of the keycloak user");
      KeycloakUserResponse kcUpdatedUserResponse = keycloakManagementEbp.updateUser(kcUserRequest, t);

      // The email is sent only after a successful Keycloak update, because an exception from
      // updateUser leaves this method before this point.
      boolean sendUpdatedAgreementEmail = config.isSendUpdatedAgreementEmail();
      t.info("Send updated agreement email: " + sendUpdatedAgreementEmail);
      if (sendUpdatedAgreementEmail) {

        // Send email
        t.startPart(this.getClass(), "sendUpdatedAgreementMail");
        try {
          String emailConfigUpdatedAgreement = config.getEmailConfigUpdatedAgreement();
          t.info("emailConfigUpdatedAgreement: " + emailConfigUpdatedAgreement);
          // A config name made only of whitespace counts as missing.
          if (emailConfigUpdatedAgreement == null || emailConfigUpdatedAgreement.trim().isEmpty()) {
            throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No emailConfigUpdatedAgreement configured!");
          }
          // Values come from the update response rather than the request, so the email shows what
          // Keycloak holds after the update.
          String givenName = kcUpdatedUserResponse.getName();
          String familyName = kcUpdatedUserResponse.getSurname();
          String email = kcUpdatedUserResponse.getMail();
          String dsAccept = kcUpdatedUserResponse.getDSAccept();
          String dsVersion = kcUpdatedUserResponse.getDSVersion();
          String nbAccept = kcUpdatedUserResponse.getNBAccept();
          String nbVersion = kcUpdatedUserResponse.getNBVersion();
          
          EmailEBPAccess emailEbp = (EmailEBPAccess)this.getSession().getPluginAccess("EmailEBP");

          t.info("Values to use for the updated agreement email:");
          t.info("givenName: " + givenName);
          t.info("familyName: " + familyName);
          // Only the address is masked in the log. The names and agreement values are logged as
          // they are.
          t.info("email: " + t.sensitiveData(email));
          t.info("dsAccept: " + dsAccept);
          t.info("dsVersion: " + dsVersion);
          t.info("nbAccept: " + nbAccept);
          t.info("nbVersion: " + nbVersion);

          HashMap<String, String> templateValues = new HashMap<>(0);
          templateValues.put("familyName", familyName);
          templateValues.put("givenName", givenName);
          templateValues.put("dsAccept", dsAccept);
          templateValues.put("dsVersion", dsVersion);
          templateValues.put("nbAccept", nbAccept);
          templateValues.put("nbVersion", nbVersion);

          EmailSendRq rqSendEmail = new EmailSendRq();
          rqSendEmail.setConfigName(emailConfigUpdatedAgreement);
          rqSendEmail.setEmail(email);
          rqSendEmail.setTemplateValues(templateValues);

          emailEbp.sendEmail(rqSendEmail, t);
        } catch (Exception e) {
          t.addException(STLLevel.ERROR, new STLException(e));
        } finally {
          t.stopActPart();
        }
      }
    }

    return rsp;
  }

  /**
   * The handle name passed here must match HANDLE_UPDATE_AGREEMENT so the plan is found under that
   * name.
   */
  private SHandlerExecRspRq<InsureeRegistrationUpdateAgreementRsp, InsureeRegistrationUpdateAgreementRq> _updateAgreementExec = new SHandlerExecRspRq<InsureeRegistrationUpdateAgreementRsp, InsureeRegistrationUpdateAgreementRq>((SExecPlanBase)new SExecPlanSessionNoRqValidation(this, HANDLE_UPDATE_AGREEMENT)) {
    @Override
    protected InsureeRegistrationUpdateAgreementRsp exec(InsureeRegistrationUpdateAgreementRq rq, STLSoap t) throws Exception {
      return InsureeRegistrationHandler2.this._updateAgreement(rq, t);
    }
  };

  public static final String HANDLE_VERIFY_PHONE_NUMBER_CHANGE = "verifyPhoneNumberChange";

  public SHandlerExecRspRq<InsureeRegistrationUpdateAgreementRsp, InsureeRegistrationUpdateAgreementRq> getUpdateAgreementExec() {
    return this._updateAgreementExec;
  }

  private InsureeRegistrationVerifyPhoneNumberChangeRsp _verifyPhoneNumberChange(InsureeRegistrationVerifyPhoneNumberChangeRq rq, STLSoap t) throws EhrException {
    t.info("InsureeRegistrationHandler -> ############ verifyPhoneNumberChange ############" + " rq :" + rq);

    InsureeRegistrationEBPCfg config = (InsureeRegistrationEBPCfg)this.getCfg();
    InsureeRegistrationVerifyPhoneNumberChangeRsp rsp = null;

    try {
      String emailArtifactId = rq.getEmailArtifactId();
      t.info("emailArtifactId" + emailArtifactId);

      // A null, empty or whitespace-only artifact id is rejected before any plugin is called.
      if (emailArtifactId == null || emailArtifactId.trim().isEmpty()) {
        throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given EmailArtifactId is NULL or EMPTY!");
      }

      boolean phoneNumberChanged = false;
      String uniqueIdentifier = null;

      boolean useMock = config.isUseMock();
      t.info("useMock: " + useMock);

      if (!useMock) {
        // Verify email artifact
        t.startPart(this.getClass(), "Retrieve Email Artifact");
        Assertion assertion = null;
        try {
          // The finally closes the trace part even if retrieval throws. The exception then reaches
          // the outer catch.
          assertion = this.retrieveSamlArtifactAssertion(config.getSamlArtifactCachePhoneNumberChange(), emailArtifactId, t);
        } finally {
          t.stopActPart();
        }

        // Only the first attribute statement is read. An assertion without attribute statements
        // throws here, and the outer catch turns that into the generic exception.
        List<Attribute> attributes = ((AttributeStatement)assertion.getAttributeStatements().get(0)).getAttributes();
        uniqueIdentifier = this.getAndExtractAttributeStatementValue(attributes, ArtifactClaim.UNIQUE_IDENTIFIER.attributeName);
        t.info("uniqueIdentifier: " + uniqueIdentifier);
        String newPhone = this.getAndExtractAttributeStatementValue(attributes, ArtifactClaim.NEW_PHONE.attributeName);
        t.info("newPhone: " + newPhone);

        t.startPart(this.getClass(), "updateUser");
        try {
          KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess)this.getSession().getPluginAccess("KeycloakManagementEBP");
          KeycloakUserRequest kcUserRequestUserForUniqueIdentifier = new KeycloakUserRequest();
          kcUserRequestUserForUniqueIdentifier.setUniqueIdentifier(uniqueIdentifier);

          t.info("Try to get keycoak user with uniqueIdentifier: " + kcUserRequestUserForUniqueIdentifier.getUniqueIdentifier());
          KeycloakUserResponse kcUserResponse = keycloakManagementEbp.getUserForUniqueIdentifier(kcUserRequestUserForUniqueIdentifier, t);
          t.info("Found keycoak user with uniqueIdentifier: " + kcUserResponse.getUniqueIdentifier());

          KeycloakUserRequest kcUserRequestUpdatePhone = KeycloakUserUtil.createKeycloakUserRequest(kcUserResponse);
          kcUserRequestUpdatePhone.setPhone(newPhone);
          KeycloakUserResponse rspUpdatedKeycloakUser = keycloakManagementEbp.updateUser(kcUserRequestUpdatePhone, t);

          String phoneFromUpdatedUser = rspUpdatedKeycloakUser.getPhone();
          // The change counts only if Keycloak returns exactly the requested phone. A null or
          // empty returned phone, or a null newPhone, gives false.
          if (phoneFromUpdatedUser != null && !phoneFromUpdatedUser.isEmpty() && phoneFromUpdatedUser.equals(newPhone)) {
            phoneNumberChanged = true;
          } else {
            phoneNumberChanged = false;
          }
        } finally {
          t.stopActPart();
        }
      } else {
        // For testing only!
        uniqueIdentifier = "1357908642";
        t.info("uniqueIdentifier: " + uniqueIdentifier);
        String newPhone = "+43135792468";
        t.info("newPhone: " + newPhone);

        t.startPart(this.getClass(), "updateUser");
        try {
          KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess)this.getSession().getPluginAccess("KeycloakManagementEBP");
          KeycloakUserRequest kcUserRequestUserForUniqueIdentifier = new KeycloakUserRequest();
          kcUserRequestUserForUniqueIdentifier.setUniqueIdentifier(uniqueIdentifier);

          t.info("Try to get keycoak user with uniqueIdentifier: " + kcUserRequestUserForUniqueIdentifier.getUniqueIdentifier());
          KeycloakUserResponse kcUserResponse = keycloakManagementEbp.getUserForUniqueIdentifier(kcUserRequestUserForUniqueIdentifier, t);
          t.info("Found keycoak user with uniqueIdentifier: " + kcUserResponse.getUniqueIdentifier());

          KeycloakUserRequest kcUserRequestUpdatePhone = KeycloakUserUtil.createKeycloakUserRequest(kcUserResponse);
          kcUserRequestUpdatePhone.setPhone(newPhone);
          KeycloakUserResponse rspUpdatedKeycloakUser = keycloakManagementEbp.updateUser(kcUserRequestUpdatePhone, t);

          String phoneFromUpdatedUser = rspUpdatedKeycloakUser.getPhone();
          if (phoneFromUpdatedUser != null && !phoneFromUpdatedUser.isEmpty() && phoneFromUpdatedUser.equals(newPhone)) {
            phoneNumberChanged = true;
          } else {
            phoneNumberChanged = false;
          }
        } finally {
          t.stopActPart();
        }
      }

      // Unlock the action waiting for this phone number change
      final String ACTION_ID_CHANGE_PHONE = "ACTION_ID_CHANGE_PHONE";
      // The key is the fixed prefix followed directly by the unique identifier. For example,
      // identifier "42" gives "ACTION_ID_CHANGE_PHONE42". The side that waits must build the same
      // string.
      String actionId = ACTION_ID_CHANGE_PHONE + uniqueIdentifier;
      t.info("actionId: " + actionId);
      // The waiter is released even when phoneNumberChanged is false, and the flag is passed along
      // so it learns the outcome. Any exception thrown earlier in this method skips this call, so
      // in that case the waiting action is not released here.
      AsynchronousActionWaitMap.getInstance().unlock(null, actionId, phoneNumberChanged);

      rsp = new InsureeRegistrationVerifyPhoneNumberChangeRsp(phoneNumberChanged);
    } catch (Exception e) {
      t.addException(STLLevel.ERROR, new STLException(e));
      throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
    }

    return rsp;
  }

  private SHandlerExecRspRq<InsureeRegistrationVerifyPhoneNumberChangeRsp, InsureeRegistrationVerifyPhoneNumberChangeRq> _verifyPhoneNumberChangeExec = new SHandlerExecRspRq<InsureeRegistrationVerifyPhoneNumberChangeRsp, InsureeRegistrationVerifyPhoneNumberChangeRq>((SExecPlanBase)new SExecPlanSessionNoRqValidation(this, HANDLE_VERIFY_PHONE_NUMBER_CHANGE)) {
    @Override
    protected InsureeRegistrationVerifyPhoneNumberChangeRsp exec(InsureeRegistrationVerifyPhoneNumberChangeRq rq, STLSoap t) throws Exception {
      return InsureeRegistrationHandler2.this._verifyPhoneNumberChange(rq, t);
    }
  };

  public static final String HANDLE_VERIFY_EMAIL_CHANGE = "verifyEmailChange";

  /**
   * Goes through the exec wrapper instead of calling _verifyPhoneNumberChange directly, so the
   * plan registered under HANDLE_VERIFY_PHONE_NUMBER_CHANGE applies.
   */
  public InsureeRegistrationVerifyPhoneNumberChangeRsp verifyPhoneNumberChange(InsureeRegistrationVerifyPhoneNumberChangeRq rq, STLSoap t) throws EhrException {
    return (InsureeRegistrationVerifyPhoneNumberChangeRsp)this._verifyPhoneNumberChangeExec.execBase(rq, t);
  }

}
