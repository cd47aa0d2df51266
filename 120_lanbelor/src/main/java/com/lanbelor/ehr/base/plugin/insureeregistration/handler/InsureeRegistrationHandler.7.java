package com.lanbelor.ehr.base.plugin.insureeregistration.handler;

import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanBase;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.email.EmailEBPAccess;
import com.lanbelor.ehr.base.plugin.email.data.EmailSendRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.InsureeRegistrationEBPCfg;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationUpdateAgreementRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationUpdateAgreementRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailChangeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailChangeRsp;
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
 * Handler for insuree registration. It writes the configured agreement versions to the logged-in
 * Keycloak user, and it applies a phone or email change read from a SAML artifact. After a change,
 * it releases the action waiting on that change.
 */
public class InsureeRegistrationHandler extends EhrBasePluginHandler<InsureeRegistrationEBPCfg> {

    private InsureeRegistrationUpdateAgreementRsp _updateAgreement(InsureeRegistrationUpdateAgreementRq rq, STLSoap t) throws EhrException {
        t.info("InsureeRegistrationHandler -> ############ updateAgreement ############ rq :" + rq);

        InsureeRegistrationUpdateAgreementRsp rsp = null;
        InsureeRegistrationEBPCfg config = getCfg();

        boolean useMock = config.isUseMock();
        t.info("useMock: " + useMock);

        boolean versionTermsOfUseAvailable = false;
        boolean versionDataPrivacyAvailable = false;
        final String versionTermsOfUse = config.getVersionTermsOfUse();
        if (versionTermsOfUse != null && !versionTermsOfUse.isEmpty()) {
            t.info("The 'terms of use' version from config: " + versionTermsOfUse);
            versionTermsOfUseAvailable = true;
        }
        final String versionDataPrivacy = config.getVersionDataPrivacy();
        if (versionDataPrivacy != null && !versionDataPrivacy.isEmpty()) {
            t.info("The 'data privacy' version from config: " + versionDataPrivacy);
            versionDataPrivacyAvailable = true;
        }

        // At least one of the two versions must be configured, and either one alone is enough.
        // Only the version that is configured gets written to the user below; the other agreement
        // fields stay as the user had them.
        if (!versionTermsOfUseAvailable && !versionDataPrivacyAvailable) {
            t.info("No versions for 'terms of use' and 'data privacy' configured!");
            throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No versions for 'terms of use' and 'data privacy' configured!");
        }

        // This gives second precision with the zone as an ISO 8601 offset, for example "Z" for UTC
        // or "+01" for one hour ahead. One timestamp is used for both accept dates, so they always
        // match. SimpleDateFormat is not thread-safe, so it must stay a local and not become a
        // shared field.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
        Date dateNow = new Date();
        final String dateAsString = dateFormat.format(dateNow);
        t.info("Accept date to use: " + dateAsString);

        // In mock mode nothing is written to Keycloak and no mail is sent; only the config checks
        // above run.
        if (!useMock) {
            // Get access to keycloak management plugin
            final KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");

            final KeycloakUserResponse kcUserResponse = keycloakManagementEbp.getLoggedInUser(t);

            // The request starts from the logged-in user's data. Only the agreement fields for
            // configured versions are set below before the update.
            final KeycloakUserRequest kcUserRequest = KeycloakUserUtil.createKeycloakUserRequest(kcUserResponse);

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
            // The mail values are read from this update response, so the mail shows what Keycloak
            // returned after the update.
            final KeycloakUserResponse kcUpdatedUserResponse = keycloakManagementEbp.updateUser(kcUserRequest, t);

            // Send mail
            boolean sendUpdatedAgreementEmail = config.isSendUpdatedAgreementEmail();
            t.info("Send updated agreement email: " + sendUpdatedAgreementEmail);
            if (sendUpdatedAgreementEmail) {
                // Any failure while sending the mail, including a missing mail config, is caught
                // and logged as an error. It does not fail the call, because the agreement update
                // has already run by then. The finally block closes the trace part in every case.
                t.startPart(this.getClass(), "sendUpdatedAgreementMail");
                try {
                    String emailConfigUpdatedAgreement = config.getEmailConfigUpdatedAgreement();
                    t.info("emailConfigUpdatedAgreement: " + emailConfigUpdatedAgreement);
                    // A blank or whitespace-only config name counts as missing. Because this check
                    // is inside the try, it is only logged and never reaches the caller.
                    if (emailConfigUpdatedAgreement == null || emailConfigUpdatedAgreement.trim().isEmpty()) {
                        throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No emailConfigUpdatedAgreement configured!");
                    }
                    String givenName = kcUpdatedUserResponse.getName();
                    String familyName = kcUpdatedUserResponse.getSurname();
                    String email = kcUpdatedUserResponse.getMail();

                    String dsAccept = kcUpdatedUserResponse.getDSAccept();
                    String dsVersion = kcUpdatedUserResponse.getDSVersion();
                    String nbAccept = kcUpdatedUserResponse.getNBAccept();
                    String nbVersion = kcUpdatedUserResponse.getNBVersion();

                    EmailEBPAccess emailEbp = (EmailEBPAccess) getSession().getPluginAccess("EmailEBP");

                    t.info("Values to use for the updated agreement email:");
                    t.info("givenName: " + givenName);
                    t.info("familyName: " + familyName);
                    // Only the address is masked through sensitiveData; names, versions and dates
                    // are logged as they are.
                    t.info("email: " + t.sensitiveData(email));
                    t.info("dsAccept: " + dsAccept);
                    t.info("dsVersion: " + dsVersion);
                    t.info("nbAccept: " + nbAccept);
                    t.info("nbVersion: " + nbVersion);

                    // These keys must match the placeholder names used by the mail template named
                    // in emailConfigUpdatedAgreement.
                    HashMap<String, String> templateValues = new HashMap<String, String>(0);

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

    private SHandlerExecRspRq<InsureeRegistrationUpdateAgreementRsp, InsureeRegistrationUpdateAgreementRq> _updateAgreementExec = new SHandlerExecRspRq<InsureeRegistrationUpdateAgreementRsp, InsureeRegistrationUpdateAgreementRq>((SExecPlanBase) new SExecPlanSessionNoRqValidation(this, "updateAgreement")) {
        @Override
        protected InsureeRegistrationUpdateAgreementRsp exec(InsureeRegistrationUpdateAgreementRq rq, STLSoap t) throws Exception {
            return _updateAgreement(rq, t);
        }
    };
    
    public SHandlerExecRspRq<InsureeRegistrationUpdateAgreementRsp, InsureeRegistrationUpdateAgreementRq> getUpdateAgreementExec() {
        return _updateAgreementExec;
    }

    /* ************************************************************************************************************* */
    public final static String HANDLE_VERIFY_PHONE_NUMBER_CHANGE = "verifyPhoneNumberChange";

    /**
     * Reads the phone-change artifact, writes the new phone to the Keycloak user it names, and
     * releases the waiting action with the outcome. Any failure reaches the caller as a
     * PLUGIN_EXECUTE exception with a generic message.
     */
    private InsureeRegistrationVerifyPhoneNumberChangeRsp _verifyPhoneNumberChange(InsureeRegistrationVerifyPhoneNumberChangeRq rq, STLSoap t) throws EhrException {
        t.info("InsureeRegistrationHandler -> ############ verifyPhoneNumberChange ############ rq :" + rq);

        final InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationVerifyPhoneNumberChangeRsp rsp = null;

        try {
            final String emailArtifactId = rq.getEmailArtifactId();
            t.info("emailArtifactId" + emailArtifactId);
            // A null or blank id is rejected before any lookup. The outer catch still turns this
            // into the generic error, so its message only appears in the trace.
            if (emailArtifactId == null || emailArtifactId.trim().isEmpty()) {
                throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given EmailArtifactId is NULL or EMPTY!");
            }

            boolean phoneNumberChanged = false;
            String uniqueIdentifier = null;

            boolean useMock = config.isUseMock();
            t.info("useMock: " + useMock);
            if (!useMock) {

                t.startPart(this.getClass(), "Retrieve Email Artifact");
                Assertion assertion = null;
                try {
                    assertion = retrieveSamlArtifactAssertion(config.getSamlArtifactCachePhoneNumberChange(), emailArtifactId, t);
                } finally {
                    // Closed in finally so the trace part ends even when the artifact cannot be
                    // retrieved.
                    t.stopActPart();
                }

                // Only the first attribute statement is read. An empty statement list throws here
                // and ends up as the generic error.
                List<Attribute> attributes = ((AttributeStatement) assertion.getAttributeStatements().get(0)).getAttributes();

                uniqueIdentifier = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.UNIQUE_IDENTIFIER.attributeName);
                t.info("uniqueIdentifier: " + uniqueIdentifier);

                String newPhone = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.NEW_PHONE.attributeName);
                t.info("newPhone: " + newPhone);

                t.startPart(this.getClass(), "updateUser");
                try {
                    // Get access to keycloak management plugin
                    final KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");

                    final KeycloakUserRequest kcUserRequestUserForUniqueIdentifier = new KeycloakUserRequest();
                    kcUserRequestUserForUniqueIdentifier.setUniqueIdentifier(uniqueIdentifier);
                    t.info("Try to get keycoak user with uniqueIdentifier: " + kcUserRequestUserForUniqueIdentifier.getUniqueIdentifier());
                    final KeycloakUserResponse kcUserResponse = keycloakManagementEbp.getUserForUniqueIdentifier(kcUserRequestUserForUniqueIdentifier, t);
                    t.info("Found keycoak user with uniqueIdentifier: " + kcUserResponse.getUniqueIdentifier());

                    final KeycloakUserRequest kcUserRequestUpdatePhone = KeycloakUserUtil.createKeycloakUserRequest(kcUserResponse);
                    kcUserRequestUpdatePhone.setPhone(newPhone);
                    KeycloakUserResponse rspUpdatedKeycloakUser = keycloakManagementEbp.updateUser(kcUserRequestUpdatePhone, t);

                    String phoneFromUpdatedUser = rspUpdatedKeycloakUser.getPhone();
                    // The change counts only if Keycloak returns exactly the requested phone. A
                    // null or empty phone in the response means not changed.
                    if (phoneFromUpdatedUser != null && !phoneFromUpdatedUser.isEmpty() && phoneFromUpdatedUser.equals(newPhone)) {
                        phoneNumberChanged = true;
                    } else {
                        phoneNumberChanged = false;
                    }
                } finally {
                    t.stopActPart();
                }
            } else {
                // Mock mode uses a fixed identifier and phone but still looks up and updates that
                // user in Keycloak.
                uniqueIdentifier = "1357908642";
                t.info("uniqueIdentifier: " + uniqueIdentifier);
                String newPhone = "+43135792468";
                t.info("newPhone: " + newPhone);

                t.startPart(this.getClass(), "updateUser");
                try {
                    // Get access to keycloak management plugin
                    final KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");

                    final KeycloakUserRequest kcUserRequestUserForUniqueIdentifier = new KeycloakUserRequest();
                    kcUserRequestUserForUniqueIdentifier.setUniqueIdentifier(uniqueIdentifier);
                    t.info("Try to get keycoak user with uniqueIdentifier: " + kcUserRequestUserForUniqueIdentifier.getUniqueIdentifier());
                    final KeycloakUserResponse kcUserResponse = keycloakManagementEbp.getUserForUniqueIdentifier(kcUserRequestUserForUniqueIdentifier, t);
                    t.info("Found keycoak user with uniqueIdentifier: " + kcUserResponse.getUniqueIdentifier());

                    final KeycloakUserRequest kcUserRequestUpdatePhone = KeycloakUserUtil.createKeycloakUserRequest(kcUserResponse);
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

            // The waiting side must build the same key, the prefix directly followed by the
            // identifier. For example, "ACTION_ID_CHANGE_PHONE" plus "1357908642" gives
            // "ACTION_ID_CHANGE_PHONE1357908642".
            final String actionId = "ACTION_ID_CHANGE_PHONE" + uniqueIdentifier;
            t.info("actionId: " + actionId);

            // The waiter is released with the outcome in both cases, changed or not. If any
            // earlier step throws, this line is never reached and the waiter is not released.
            AsynchronousActionWaitMap.getInstance().unlock(null, actionId, phoneNumberChanged);

            rsp = new InsureeRegistrationVerifyPhoneNumberChangeRsp(phoneNumberChanged);

        } catch (Exception e) {
            // Every exception, including the validation error above, is logged with its details.
            // The caller then gets only this generic message.
            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
        }

        return rsp;
    }

    /**
     * The plan name matches HANDLE_VERIFY_PHONE_NUMBER_CHANGE.
     */
    private SHandlerExecRspRq<InsureeRegistrationVerifyPhoneNumberChangeRsp, InsureeRegistrationVerifyPhoneNumberChangeRq> _verifyPhoneNumberChangeExec = new SHandlerExecRspRq<InsureeRegistrationVerifyPhoneNumberChangeRsp, InsureeRegistrationVerifyPhoneNumberChangeRq>((SExecPlanBase) new SExecPlanSessionNoRqValidation(this, "verifyPhoneNumberChange")) {
        @Override
        protected InsureeRegistrationVerifyPhoneNumberChangeRsp exec(InsureeRegistrationVerifyPhoneNumberChangeRq rq, STLSoap t) throws Exception {
            return _verifyPhoneNumberChange(rq, t);
        }
    };

    /**
     * Public entry point. It runs through execBase so that the execution plan wraps
     * _verifyPhoneNumberChange.
     */
    public InsureeRegistrationVerifyPhoneNumberChangeRsp verifyPhoneNumberChange(InsureeRegistrationVerifyPhoneNumberChangeRq rq, STLSoap t) throws EhrException {
        return (InsureeRegistrationVerifyPhoneNumberChangeRsp) _verifyPhoneNumberChangeExec.execBase(rq, t);
    }

    /* ************************************************************************************************************* */
    public final static String HANDLE_VERIFY_EMAIL_CHANGE = "verifyEmailChange";

    /**
     * Email counterpart of _verifyPhoneNumberChange. It uses the email-change artifact cache, the
     * NEW_EMAIL claim and its own action id prefix; the error handling and release rules are the
     * same.
     */
    private InsureeRegistrationVerifyEmailChangeRsp _verifyEmailChange(InsureeRegistrationVerifyEmailChangeRq rq, STLSoap t) throws EhrException {
        t.info("InsureeRegistrationHandler -> ############ verifyEmailChange ############ rq :" + rq);

        final InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationVerifyEmailChangeRsp rsp = null;

        try {
            final String emailArtifactId = rq.getEmailArtifactId();
            t.info("emailArtifactId" + emailArtifactId);
            if (emailArtifactId == null || emailArtifactId.trim().isEmpty()) {
                throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given EmailArtifactId is NULL or EMPTY!");
            }

            boolean emailChanged = false;
            String uniqueIdentifier = null;

            boolean useMock = config.isUseMock();
            t.info("useMock: " + useMock);
            if (!useMock) {

                t.startPart(this.getClass(), "Retrieve Email Artifact");
                Assertion assertion = null;
                try {
                    assertion = retrieveSamlArtifactAssertion(config.getSamlArtifactCacheEmailChange(), emailArtifactId, t);
                } finally {
                    t.stopActPart();
                }

                // Only the first attribute statement is read. An empty statement list throws here
                // and ends up as the generic error.
                List<Attribute> attributes = ((AttributeStatement) assertion.getAttributeStatements().get(0)).getAttributes();

                uniqueIdentifier = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.UNIQUE_IDENTIFIER.attributeName);
                t.info("uniqueIdentifier: " + uniqueIdentifier);

                String newEmail = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.NEW_EMAIL.attributeName);
                // The new address is masked in the trace, unlike the phone in the phone flow.
                t.info("newEmail: " + t.sensitiveData(newEmail));

                t.startPart(this.getClass(), "updateUser");
                try {
                    // Get access to keycloak management plugin
                    final KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");

                    final KeycloakUserRequest kcUserRequestUserForUniqueIdentifier = new KeycloakUserRequest();
                    kcUserRequestUserForUniqueIdentifier.setUniqueIdentifier(uniqueIdentifier);
                    t.info("Try to get keycoak user with uniqueIdentifier: " + kcUserRequestUserForUniqueIdentifier.getUniqueIdentifier());
                    final KeycloakUserResponse kcUserResponse = keycloakManagementEbp.getUserForUniqueIdentifier(kcUserRequestUserForUniqueIdentifier, t);
                    t.info("Found keycoak user with uniqueIdentifier: " + kcUserResponse.getUniqueIdentifier());

                    final KeycloakUserRequest kcUserRequestUpdateMail = KeycloakUserUtil.createKeycloakUserRequest(kcUserResponse);
                    kcUserRequestUpdateMail.setMail(newEmail);
                    KeycloakUserResponse rspUpdatedKeycloakUser = keycloakManagementEbp.updateUser(kcUserRequestUpdateMail, t);

                    String emailFromUpdatedUser = rspUpdatedKeycloakUser.getMail();
                    // The change counts only if Keycloak returns exactly the requested address.
                    // The comparison is case-sensitive, and a null or empty mail means not
                    // changed.
                    if (emailFromUpdatedUser != null && !emailFromUpdatedUser.isEmpty() && emailFromUpdatedUser.equals(newEmail)) {
                        emailChanged = true;
                    } else {
                        emailChanged = false;
                    }
                } finally {
                    t.stopActPart();
                }
            } else {
                // Mock mode uses a fixed identifier and address but still looks up and updates
                // that user in Keycloak.
                uniqueIdentifier = "1357908642";
                t.info("uniqueIdentifier: " + uniqueIdentifier);
                String newEmail = "mock.user@domain.example";
                t.info("newEmail: " + t.sensitiveData(newEmail));

                t.startPart(this.getClass(), "updateUser");
                try {
                    // Get access to keycloak management plugin
                    final KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");

                    final KeycloakUserRequest kcUserRequestUserForUniqueIdentifier = new KeycloakUserRequest();
                    kcUserRequestUserForUniqueIdentifier.setUniqueIdentifier(uniqueIdentifier);
                    t.info("Try to get keycoak user with uniqueIdentifier: " + kcUserRequestUserForUniqueIdentifier.getUniqueIdentifier());
                    final KeycloakUserResponse kcUserResponse = keycloakManagementEbp.getUserForUniqueIdentifier(kcUserRequestUserForUniqueIdentifier, t);
                    t.info("Found keycoak user with uniqueIdentifier: " + kcUserResponse.getUniqueIdentifier());

                    final KeycloakUserRequest kcUserRequestUpdateMail = KeycloakUserUtil.createKeycloakUserRequest(kcUserResponse);
                    kcUserRequestUpdateMail.setMail(newEmail);
                    KeycloakUserResponse rspUpdatedKeycloakUser = keycloakManagementEbp.updateUser(kcUserRequestUpdateMail, t);

                    String emailFromUpdatedUser = rspUpdatedKeycloakUser.getMail();
                    if (emailFromUpdatedUser != null && !emailFromUpdatedUser.isEmpty() && emailFromUpdatedUser.equals(newEmail)) {
                        emailChanged = true;
                    } else {
                        emailChanged = false;
                    }
                } finally {
                    t.stopActPart();
                }
            }

            // The waiting side must build the same key. For example, "ACTION_ID_CHANGE_EMAIL" plus
            // "1357908642" gives "ACTION_ID_CHANGE_EMAIL1357908642".
            final String actionId = "ACTION_ID_CHANGE_EMAIL" + uniqueIdentifier;
            t.info("actionId: " + actionId);

            // The waiter is released with the outcome in both cases, changed or not. If any
            // earlier step throws, this line is never reached and the waiter is not released.
            AsynchronousActionWaitMap.getInstance().unlock(null, actionId, emailChanged);

            rsp = new InsureeRegistrationVerifyEmailChangeRsp(emailChanged);

        } catch (Exception e) {
            // Every exception is logged with its details, and the caller gets only this generic
            // message.
            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
        }

        return rsp;
    }
}
