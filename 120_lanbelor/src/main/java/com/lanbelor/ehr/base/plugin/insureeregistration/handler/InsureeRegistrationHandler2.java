/*
 * Serves the insuree self-registration and account-maintenance operations as a plugin handler.
 * Each private _name method does the work, and a matching SHandlerExecRspRq field, built with a
 * plan and a handle name, forwards its exec call to that method. Registration runs in two steps.
 * sendEmail validates the form, re-verifies the SMS code, reruns the username, KVNR/birthdate,
 * email and phone checks and mails a SAML artifact holding the data. verifyEmail later resolves
 * that artifact and creates the Keycloak user. Most operations honour a mock flag from the config
 * and turn failures into a generic EhrException after tracing them.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.handler;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.codesystem.util.CodeSystemConfigGwtConverter;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanBase;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRsp;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.codes.ValueSetAccess;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRsp;
import com.lanbelor.ehr.base.plugin.email.EmailEBPAccess;
import com.lanbelor.ehr.base.plugin.email.data.EmailSendRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.InsureeRegistrationEBPCfg;
import com.lanbelor.ehr.base.plugin.insureeregistration.config.SamlArtifactRegistrationCache;
import com.lanbelor.ehr.base.plugin.insureeregistration.config.VideoIdentConfig;
import com.lanbelor.ehr.base.plugin.insureeregistration.core.ValidatorKvnr;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckEmailRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckInsureeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckInsureeRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckKvnrDobRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckKvnrDobRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckMobilephoneRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckUsernameRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckUsernameRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfig;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigAgreement;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigRegistration;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigSmartOnboarding;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVerification;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVideoIdent;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationDecideSmartOnboardingRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationDecideSmartOnboardingRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationGetUserInfoRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationGetUserInfoRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigAgreementRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigAgreementRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigRegistrationRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigRegistrationRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigRq;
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
import com.lanbelor.ehr.base.plugin.insureeregistration.data.StringValidationInfo;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.pdqconsumer.user.PdqUser;
import com.lanbelor.ehr.base.plugin.sms.SmsEBPAccess;
import com.lanbelor.ehr.base.plugin.sms.data.SmsSendRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsVerifyCodeRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsVerifyCodeRsp;
import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.base.plugin.user.util.KeycloakUserUtil;
import com.lanbelor.ehr.base.session.AsynchronousActionWaitMap;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.ldap.user.exception.WrongUserException;
import com.lanbelor.saml.artifact.ArtifactClaim;
import com.lanbelor.saml.artifact.ArtifactPurposeOfUse;
import com.lanbelor.saml.artifact.ClaimTypeContent;
import com.lanbelor.saml.artifact.SamlArtifactResolveClient;
import com.lanbelor.saml.artifact.SamlArtifiactIssueClient;
import com.lanbelor.saml.artifact.config.SamlArtifactCache;
import com.lanbelor.saml.artifact.util.SamlArtifactClientUtil;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.log.obj.STLContentJSON;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.videoident.status.VideoIdentStatus;
import com.lanbelor.videoident.util.UtilIdentificationEntryVideoIdent;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import org.apache.commons.lang3.RandomStringUtils;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;

/**
 * The generic parameter ties getCfg() to InsureeRegistrationEBPCfg, so every operation reads its
 * settings without a cast. getSession() supplies the plugin accesses the operations cast and call:
 * KeycloakManagementEBP, SmsEBP, EmailEBP, CodeServiceEBP, ConsentManagementEBP, the PDQ consumer
 * and the SAML assertion login plugin.
 */
public class InsureeRegistrationHandler2 extends EhrBasePluginHandler<InsureeRegistrationEBPCfg> {

    /**
     * getHandlerName returns this value, and the check operations use it as the prefix of their
     * first trace line. The other operations write the same text as a literal instead.
     */
    public static final String HANDLER_NAME = "InsureeRegistrationHandler";

    protected static final String URL_PARAMETER_SMS = "SMS";
    protected static final String URL_PARAMETER_RECEIVER = "RECEIVER";
    protected static final String URL_PARAMETER_ORIGINATOR = "ORIGINATOR";

    /**
     * Supplies the base class with the handler name; it is HANDLER_NAME, not the class name, which
     * ends in 2.
     */
    @Override
    protected String getHandlerName() {
        return HANDLER_NAME;
    }

    // ###################################################################################
    // checkUsername
    // ###################################################################################
    public static final String HANDLE_CHECK_USERNAME = "checkUsername";

    /**
     * Reports whether a username is still free. The name must first pass the configured username
     * validation. In live mode the Keycloak management plugin is asked for a user with that uid.
     * Only a failure whose original exception type is WrongUserException, meaning no such user,
     * marks the name available. A returned user, or a response without a uid, leaves the flag
     * false. In mock mode the method waits one second and returns the configured value. Any
     * failure, validation included, is traced and rethrown as PLUGIN_EXECUTE with a generic
     * message.
     */
    private InsureeRegistrationCheckUsernameRsp _checkUsername(InsureeRegistrationCheckUsernameRq rq, STLSoap t) throws EhrException
    {
        t.info(HANDLER_NAME + " -> ############ " + HANDLE_CHECK_USERNAME + " ############ rq :" + rq);

        final InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationCheckUsernameRsp rsp = null;

        try {

            // Throws a plain Exception for null, blank or wrongly formatted input. The outer catch
            // converts it into the generic PLUGIN_EXECUTE error, so the caller never sees which
            // rule failed.
            final String username = applyDataValidator(rq.getUsername(), config.getValidationInfoUsername(), t);
            t.info("username" + username);

            boolean usernameAvailable = false;
            // The same isUseMock() flag switches the username, KVNR/birthdate, email and phone
            // checks. The insuree check has a flag of its own.
            final boolean useMock = config.isUseMock();
            t.info("useMock: " + useMock);
            if(!useMock)
            {
                // Opens a trace part that the finally below always closes, even when the lookup
                // throws, so trace parts stay balanced.
                t.startPart(this.getClass(), "getUserForUid");
                try {
                    final KeycloakManagementEBPAccess keycloakManagementEbp =
                            (KeycloakManagementEBPAccess)getSession().getPluginAccess("KeycloakManagementEBP");

                    final KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
                    rqKeycloakUser.setUid(username);

                    KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForUid(rqKeycloakUser, t);
                    // A user with a non-blank uid means the name is taken. The flag is simply kept
                    // false, its starting value.
                    if (rspKeycloakUser != null && rspKeycloakUser.getUid() != null
                            && !rspKeycloakUser.getUid().trim().isEmpty()) {
                        usernameAvailable = false;
                    }
                } catch (EhrException e) {

                    // The plugin reports a missing user wrapped in an EhrException, so the
                    // original type is compared by class name. Any other EhrException is rethrown
                    // and ends as the generic failure.
                    if (WrongUserException.class.getName().equals(e.getOriExceptionType())) {
                        usernameAvailable = true;
                    }
                    else {
                        throw e;
                    }
                }
                finally {
                    t.stopActPart();
                }
            }
            else
            {
                // Mock branch: a fixed one-second pause, then the configured value of
                // isCheckUsernameReturn() is returned unchanged.
                Thread.sleep(1000);

                final boolean mockValueToReturn = config.isCheckUsernameReturn();
                t.debug("Configured mock value to return: " + mockValueToReturn);

                usernameAvailable = mockValueToReturn;
            }

            rsp = new InsureeRegistrationCheckUsernameRsp(usernameAvailable);
            return rsp;
        }
        catch(Exception e) {

            // The original exception is kept only in the trace. The new EhrException carries no
            // cause, only the generic message.
            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
        }

    }


    /**
     * Pairs the plan, created with this handler and HANDLE_CHECK_USERNAME, with an exec that
     * forwards the request and trace to _checkUsername.
     */
    private SHandlerExecRspRq<InsureeRegistrationCheckUsernameRsp, InsureeRegistrationCheckUsernameRq> _checkUsernameExec =
            new SHandlerExecRspRq<InsureeRegistrationCheckUsernameRsp, InsureeRegistrationCheckUsernameRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_CHECK_USERNAME))
            {
                @Override
                protected InsureeRegistrationCheckUsernameRsp exec(InsureeRegistrationCheckUsernameRq rq, STLSoap t) throws Exception {
                    return _checkUsername(rq, t);
                }
            };

    /**
     * Returns the single executor instance held in the field. Every call gets the same object.
     */
    public SHandlerExecRspRq<InsureeRegistrationCheckUsernameRsp, InsureeRegistrationCheckUsernameRq> getCheckUsernameExec() {
        return _checkUsernameExec;
    }

    // ###################################################################################
    // checkKvnrDob
    // ###################################################################################

    public static final String HANDLE_CHECK_KVNR_DOB = "checkKvnrDob";

    /**
     * Reports whether a KVNR and birthdate pair is still unused by any Keycloak user. Both values
     * pass their validation rules, and the KVNR may also be checked by validateKvnr. Then the
     * plugin is asked for a user with that pair. As in _checkUsername, only a WrongUserException
     * from the lookup makes the pair available. sendEmail and verifyEmail call this method
     * directly to guard against duplicate accounts. Its own catch means those callers receive the
     * generic PLUGIN_EXECUTE error on any failure.
     */
    private InsureeRegistrationCheckKvnrDobRsp _checkKvnrDob(InsureeRegistrationCheckKvnrDobRq rq, STLSoap t) throws EhrException
    {
        t.info(HANDLER_NAME + " -> ############ " + HANDLE_CHECK_KVNR_DOB + " ############ rq :" + rq);

        final InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationCheckKvnrDobRsp rsp = null;

        try {

            final String kvnr = applyDataValidator(rq.getKvnr(), config.getValidationInfoKvnr(), t);
            t.info("kvnr: " + kvnr);

            // With validation switched on, an invalid KVNR throws a VALIDATION EhrException. With
            // it off nothing is checked. The return value is ignored here.
            validateKvnr(config.isValidateKvnr(), kvnr, t);

            // The birthdate is checked only by the configured validation info. No date parsing
            // happens, so its accepted form is whatever the format regex allows.
            final String birthdate = applyDataValidator(rq.getBirthdate(), config.getValidationInfoBirthdate(), t);
            t.info("birthdate: " + birthdate);

            boolean kvnrDobAvailable = false;
            final boolean useMock = config.isUseMock();
            t.info("useMock: " + useMock);
            if(!useMock)
            {
                t.startPart(this.getClass(), "getUserForKvnrBirthdate");
                try {
                    final KeycloakManagementEBPAccess keycloakManagementEbp =
                            (KeycloakManagementEBPAccess)getSession().getPluginAccess("KeycloakManagementEBP");

                    final KeycloakUserRequest rqGetUserForKvnrBirthdate = new KeycloakUserRequest();
                    rqGetUserForKvnrBirthdate.setKvnr(kvnr);
                    rqGetUserForKvnrBirthdate.setBirthdate(birthdate);

                    // The lookup carries KVNR and birthdate together. A taken pair returns
                    // normally, and a free pair is signalled through the WrongUserException
                    // handled below.
                    KeycloakUserResponse rspGetUserForKvnrBirthdate = keycloakManagementEbp.getUserForKvnrBirthdate(rqGetUserForKvnrBirthdate, t);
                    if (rspGetUserForKvnrBirthdate != null && rspGetUserForKvnrBirthdate.getUid() != null
                            && !rspGetUserForKvnrBirthdate.getUid().trim().isEmpty()) {
                        kvnrDobAvailable = false;
                    }
                } catch (EhrException e) {

                    if (WrongUserException.class.getName().equals(e.getOriExceptionType())) {
                        kvnrDobAvailable = true;
                    }
                    else {
                        throw e;
                    }
                }
                finally {
                    t.stopActPart();
                }
            }
            else
            {
                // Mock branch: one second of pause, then the configured isCheckKvnrDobReturn()
                // value.
                Thread.sleep(1000);
                final boolean mockValueToReturn = config.isCheckKvnrDobReturn();
                t.debug("Configured mock value to return: " + mockValueToReturn);

                kvnrDobAvailable = mockValueToReturn;
            }

            // Logs the final flag in both modes, which helps when this method runs nested inside
            // sendEmail or verifyEmail.
            t.info("kvnrDobAvailable: " + kvnrDobAvailable);
            rsp = new InsureeRegistrationCheckKvnrDobRsp(kvnrDobAvailable);
            return rsp;
        }
        catch(Exception e) {

            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
        }
    }

    /**
     * Binds HANDLE_CHECK_KVNR_DOB to a plan and forwards exec to _checkKvnrDob.
     */
    private SHandlerExecRspRq<InsureeRegistrationCheckKvnrDobRsp, InsureeRegistrationCheckKvnrDobRq> _checkKvnrDobExec =
        new SHandlerExecRspRq<InsureeRegistrationCheckKvnrDobRsp, InsureeRegistrationCheckKvnrDobRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_CHECK_KVNR_DOB))
    {
        @Override
        protected InsureeRegistrationCheckKvnrDobRsp exec(InsureeRegistrationCheckKvnrDobRq rq, STLSoap t) throws Exception {
            return _checkKvnrDob(rq, t);
        }
    };

    /**
     * Returns the one executor instance stored in _checkKvnrDobExec.
     */
    public SHandlerExecRspRq<InsureeRegistrationCheckKvnrDobRsp, InsureeRegistrationCheckKvnrDobRq> getCheckKvnrDobExec() {
        return _checkKvnrDobExec;
    }

    // ###################################################################################
    // checkInsuree
    // ###################################################################################

    public static final String HANDLE_CHECK_INSUREE = "checkInsuree";

    /**
     * Confirms through a PDQ patient query that the KVNR and birthdate belong to exactly one known
     * patient. The search template uses the KVNR as patient id in the configured KVNR domain, plus
     * the birthdate. The query runs through the configured PDQ consumer name with a PdqUser built
     * from the configured organisation OID. Exactly one hit gives true; none or several give
     * false. The configuration checks sit inside the try, so a missing domain or OID reaches
     * callers as the generic PLUGIN_EXECUTE error.
     */
    private InsureeRegistrationCheckInsureeRsp _checkInsuree(InsureeRegistrationCheckInsureeRq rq, STLSoap t) throws EhrException
    {
        t.info(HANDLER_NAME + " -> ############ " + HANDLE_CHECK_INSUREE + " ############ rq :" + rq);

        final InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationCheckInsureeRsp rsp = null;

        try {

            final String kvnr = applyDataValidator(rq.getKvnr(),config.getValidationInfoKvnr(),  t);
            t.info("kvnr" + kvnr);

            validateKvnr(config.isValidateKvnr(), kvnr, t);

            final String birthdate = applyDataValidator(rq.getBirthdate(),config.getValidationInfoBirthdate(),  t);
            t.info("birthdate" + birthdate);

            boolean result = false;
            // This flag is separate from isUseMock(), so the PDQ check can be mocked while the
            // Keycloak checks run live, and the other way round.
            boolean useMockCheckInsuree = config.isUseMockCheckInsuree();
            t.info("useMockCheckInsuree: " + useMockCheckInsuree);
            if(!useMockCheckInsuree)
            {
                t.startPart(this.getClass(), "getUserForKvnrBirthdate");

                // The domain's domain() value becomes the authority universal id of the single PID
                // in the search template.
                final Domain domainKvnr = config.getDomainKvnr();
                t.info("Domain from config: " + domainKvnr);
                if(domainKvnr == null)
                {
                    throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No KVNR-Domain configured!");
                }

                // A null OID is rejected because the PdqUser below is built from it.
                final String userOrganisationOidForPdq = config.getUserOrganisationOidForPdq();
                t.info("UserOrganisationOidForPdq from config: " + userOrganisationOidForPdq);
                if(userOrganisationOidForPdq == null)
                {
                    throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No UserOrgiansationOid for PDQ configured!");
                }

                final String pdqConsumerFromConfig = config.getPdqConsumerName();
                t.info("PdqConsumerName from config: " + pdqConsumerFromConfig);

                try {

                    // The search template holds one PID, the KVNR in the KVNR domain, and the
                    // birthdate. No names are used for matching.
                    final EhrPIDClientDto pid = new EhrPIDClientDto();
                    pid.setPatientID(kvnr);
                    final EhrDomainClientDto domain = new EhrDomainClientDto();
                    domain.setAuthUniversalID(domainKvnr.domain());
                    pid.setDomain(domain);

                    final EhrPatientClientDto patientToSearch = new EhrPatientClientDto();
                    patientToSearch.setBirthdate(birthdate);
                    patientToSearch.addPid(pid);

                    final PdqConsumerEBPAccess pdqConsumerEbp =
                            (PdqConsumerEBPAccess)getSession().getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME);

                    final EhrPatientRq rqQueryPatient = new EhrPatientRq();
                    rqQueryPatient.setPdqConsumer(pdqConsumerFromConfig);
                    rqQueryPatient.setRequestData(patientToSearch);
                    final PdqUser pdqUser = new PdqUser(userOrganisationOidForPdq);
                    // The PdqUser built from the configured OID is passed explicitly with the
                    // internal query variant.
                    final EhrPatientRsp rspQueryPatient = pdqConsumerEbp.queryPatientsInternal(rqQueryPatient, pdqUser);
                    // A null response or a null data list counts as no match, just like an empty
                    // list.
                    if (rspQueryPatient != null && rspQueryPatient.getResponseData() != null
                            && rspQueryPatient.getResponseData().size() == 1) {

                        result = true;
                    }
                    else
                    {
                        // no exception: a missing or ambiguous patient is reported as false
                        result = false;
                        t.info("No patient or unique patient was found!");
                    }
                }finally {
                    t.stopActPart();
                }
            }
            else
            {
                // Mock branch: a two-second pause, then config.isCheckIsInsureeReturn().
                Thread.sleep(2000);
                result = config.isCheckIsInsureeReturn();
            }

            rsp = new InsureeRegistrationCheckInsureeRsp(result);
            return rsp;
        }
        catch(Exception e) {

            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
        }
    }

    /**
     * Binds HANDLE_CHECK_INSUREE to a plan and forwards exec to _checkInsuree.
     */
    private SHandlerExecRspRq<InsureeRegistrationCheckInsureeRsp, InsureeRegistrationCheckInsureeRq> _checkInsureeExec =
        new SHandlerExecRspRq<InsureeRegistrationCheckInsureeRsp, InsureeRegistrationCheckInsureeRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_CHECK_INSUREE))
    {
        @Override
        protected InsureeRegistrationCheckInsureeRsp exec(InsureeRegistrationCheckInsureeRq rq, STLSoap t) throws Exception {
            return _checkInsuree(rq, t);
        }
    };
    /**
     * Returns the executor stored in _checkInsureeExec.
     */
    public SHandlerExecRspRq<InsureeRegistrationCheckInsureeRsp, InsureeRegistrationCheckInsureeRq> getCheckInsureeExec() {
        return _checkInsureeExec;
    }

    // ###################################################################################
    // checkEmail
    // ###################################################################################

    public static final String HANDLE_CHECK_EMAIL = "checkEmail";

    /**
     * Reports whether an email address is unused. The address is validated as sensitive data, so
     * it appears in the trace only through sensitiveData. In live mode availability comes only
     * from the lookup failing with WrongUserException; a returned user with a non-blank mail keeps
     * it false. sendEmail calls this method only when isCheckUniqueEmail() is on. Mock mode pauses
     * one second and returns isCheckEmailReturn().
     */
    private InsureeRegistrationCheckRsp _checkEmail(InsureeRegistrationCheckEmailRq rq, STLSoap t) throws EhrException
    {
        t.info(HANDLER_NAME + " -> ############ " + HANDLE_CHECK_EMAIL + " ############ rq :" + rq);

        final InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationCheckRsp rsp = null;

        try {
            // The true argument makes applyDataValidator log the value through trace.sensitiveData
            // instead of in clear text.
            final String email = applyDataValidator(rq.getEmail(),config.getValidationInfoEmail(), true,  t);
            t.info("email" + t.sensitiveData(email));

            boolean emailAvailable = false;
            final boolean useMock = config.isUseMock();
            t.info("useMock: " + useMock);
            if(!useMock)
            {
                t.startPart(this.getClass(), "getUserForEmail");
                try {
                    final KeycloakManagementEBPAccess keycloakManagementEbp =
                            (KeycloakManagementEBPAccess)getSession().getPluginAccess("KeycloakManagementEBP");

                    final KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
                    rqKeycloakUser.setMail(email);

                    // Looks the user up by mail. A hit is recognised by a non-blank mail in the
                    // response, not by the uid as in the username check.
                    KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForEMail(rqKeycloakUser, t);
                    if (rspKeycloakUser != null && rspKeycloakUser.getMail() != null
                            && !rspKeycloakUser.getMail().trim().isEmpty()) {
                        emailAvailable = false;
                    }
                } catch (EhrException e) {

                    if (WrongUserException.class.getName().equals(e.getOriExceptionType())) {
                        emailAvailable = true;
                    }
                    else {
                        throw e;
                    }
                }
                finally {
                    t.stopActPart();
                }
            }
            else
            {
                Thread.sleep(1000);
                final boolean mockValueToReturn = config.isCheckEmailReturn();
                t.debug("Configured mock value to return: " + mockValueToReturn);

                emailAvailable = mockValueToReturn;
            }


            rsp = new InsureeRegistrationCheckRsp(emailAvailable);
            return rsp;
        }
        catch(Exception e) {

            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
        }

    }

    /**
     * Binds HANDLE_CHECK_EMAIL to a plan and forwards exec to _checkEmail.
     */
    private SHandlerExecRspRq<InsureeRegistrationCheckRsp, InsureeRegistrationCheckEmailRq> _checkEmailExec =
        new SHandlerExecRspRq<InsureeRegistrationCheckRsp, InsureeRegistrationCheckEmailRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_CHECK_EMAIL))
    {
        @Override
        protected InsureeRegistrationCheckRsp exec(InsureeRegistrationCheckEmailRq rq, STLSoap t) throws Exception {
            return _checkEmail(rq, t);
        }
    };

    /**
     * Returns the executor stored in _checkEmailExec.
     */
    public SHandlerExecRspRq<InsureeRegistrationCheckRsp, InsureeRegistrationCheckEmailRq> getCheckEmailExec() {
        return _checkEmailExec;
    }

    // ###################################################################################
    // checkMobilephone
    // ###################################################################################

    public static final String HANDLE_CHECK_MOBILEPHONE = "checkMobilephone";

    /**
     * Reports whether a mobile phone number is unused, with the same pattern as _checkEmail. The
     * number is validated as sensitive and looked up by phone. A WrongUserException marks it free,
     * and a returned user with a non-blank phone marks it taken. sendEmail calls this method only
     * when isCheckUniqueMobilePhone() is on. Mock mode pauses one second and returns
     * isCheckMobilePhoneReturn().
     */
    private InsureeRegistrationCheckRsp _checkMobilephone(InsureeRegistrationCheckMobilephoneRq rq, STLSoap t) throws EhrException
    {
        t.info(HANDLER_NAME + " -> ############ " + HANDLE_CHECK_MOBILEPHONE + " ############ rq :" + rq);

        final InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationCheckRsp rsp = null;

        try {

            // Validated with the mobile phone rules as sensitive data, so the number is masked in
            // the trace output.
            final String mobilephone = applyDataValidator(rq.getMobilephone(),config.getValidationInfoMobilePhone(), true, t);
            t.info("mobilephone: " + t.sensitiveData(mobilephone));

            boolean mobilephoneAvailable = false;
            final boolean useMock = config.isUseMock();
            t.info("useMock: " + useMock);
            if(!useMock)
            {
                t.startPart(this.getClass(), "getUserForMobilephone");
                try {
                    final KeycloakManagementEBPAccess keycloakManagementEbp =
                            (KeycloakManagementEBPAccess)getSession().getPluginAccess("KeycloakManagementEBP");

                    final KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
                    rqKeycloakUser.setPhone(mobilephone);

                    // A phone lookup. A hit is recognised by a non-blank phone value in the
                    // response.
                    KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForPhone(rqKeycloakUser, t);
                    if (rspKeycloakUser != null && rspKeycloakUser.getPhone() != null
                            && !rspKeycloakUser.getPhone().trim().isEmpty()) {
                        mobilephoneAvailable = false;
                    }
                } catch (EhrException e) {

                    if (WrongUserException.class.getName().equals(e.getOriExceptionType())) {
                        mobilephoneAvailable = true;
                    }
                    else {
                        throw e;
                    }
                }
                finally {
                    t.stopActPart();
                }
            }
            else
            {
                Thread.sleep(1000);
                final boolean mockValueToReturn = config.isCheckMobilePhoneReturn();
                t.debug("Configured mock value to return: " + mockValueToReturn);

                mobilephoneAvailable = mockValueToReturn;
            }

            rsp = new InsureeRegistrationCheckRsp(mobilephoneAvailable);
            return rsp;
        }
        catch(Exception e) {

            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
        }

    }

    /**
     * Binds HANDLE_CHECK_MOBILEPHONE to a plan and forwards exec to _checkMobilephone.
     */
    private SHandlerExecRspRq<InsureeRegistrationCheckRsp, InsureeRegistrationCheckMobilephoneRq> _checkMobilephoneExec =
        new SHandlerExecRspRq<InsureeRegistrationCheckRsp, InsureeRegistrationCheckMobilephoneRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_CHECK_MOBILEPHONE))
    {
        @Override
        protected InsureeRegistrationCheckRsp exec(InsureeRegistrationCheckMobilephoneRq rq, STLSoap t) throws Exception {
            return _checkMobilephone(rq, t);
        }
    };

    /**
     * Returns the executor stored in _checkMobilephoneExec.
     */
    public SHandlerExecRspRq<InsureeRegistrationCheckRsp, InsureeRegistrationCheckMobilephoneRq> getCheckMobilephoneExec() {
        return _checkMobilephoneExec;
    }

    /**
     * Handle name of the sendSms operation. The sendSms plan is created with a literal of the same
     * text.
     */
    public static final String HANDLE_SEND_SMS = "sendSms";


    // ###################################################################################
    // fill client config
    // ###################################################################################
    protected void populateClientConfig(
            InsureeRegistrationLoadClientConfigRq rq,
            InsureeRegistrationEBPCfg config,
            InsureeRegistrationClientConfig clientConfig,
            STLSoap t)
    {
        // Copies the settings every client config type shares: the log level and the login,
        // logout, data-privacy and terms-of-use URLs, each traced at debug level. Every
        // loadClientConfig operation calls this first and then adds its own fields. Values are
        // copied as configured, nulls included.
        final String logLevel = config.getLogLevel();
        t.debug("logLevel: " + logLevel);
        clientConfig.setLogLevel(logLevel);

        final String urlLogin = config.getUrlLogin();
        t.debug("urlLogin: " + urlLogin);
        clientConfig.setUrlLogin(urlLogin);

        final String urlLogout = config.getUrlLogout();
        t.debug("urlLogout: " + urlLogout);
        clientConfig.setUrlLogout(urlLogout);

        final String urlDataPrivacy = config.getUrlDataPrivacy();
        t.debug("urlDataPrivacy: " + urlDataPrivacy);
        clientConfig.setUrlDataPrivacy(urlDataPrivacy);

        final String urlTermsOfUse = config.getUrlTermsOfUse();
        t.debug("urlTermsOfUse: " + urlTermsOfUse);
        clientConfig.setUrlTermsOfUse(urlTermsOfUse);
    }

    /**
     * Variant for non-sensitive values: it delegates with sensitiveData false, so the raw value is
     * logged in clear at debug level.
     */
    protected String applyDataValidator(String data, StringValidationInfo validationInfo, STLSoap trace) throws Exception
    {
        return applyDataValidator(data, validationInfo, false, trace);
    }

    /**
     * Applies one StringValidationInfo to an input and returns the input unchanged when it passes.
     * Without validation info every value passes, even null. Otherwise null fails unless allowed.
     * A value that is blank after trim fails unless empty values are allowed. A non-blank regex
     * must match the whole string. Every failure is a plain Exception whose message names the
     * data. The callers in this class catch it and throw their own EhrException.
     */
    protected String applyDataValidator(String data, StringValidationInfo validationInfo, boolean sensitiveData, STLSoap trace)
            throws Exception
    {
        if (sensitiveData)
        {
            trace.debug("data: " + trace.sensitiveData(data));
        }
        else
        {
            trace.debug("data: " + data);
        }

        // A null validation info switches off every check below, so a missing config entry means
        // no validation at all for that field.
        if (validationInfo != null)
        {
            String dataName = validationInfo.getName();
            trace.debug("dataName: " + dataName);

            if (!validationInfo.isAllowNull())
            {
                if (data == null)
                {
                    throw new Exception("Given data '" + dataName + "' is null");
                }
            }

            // An allowed null skips the emptiness and format checks and is returned as null.
            // Callers must handle null themselves.
            if (data != null)
            {

                // Whitespace-only input counts as empty because the value is trimmed for this
                // test. The returned value is never trimmed.
                if (!validationInfo.isAllowEmpty() && data.trim().isEmpty())
                {
                    throw new Exception("Given data '" + dataName + "' is empty");
                }

                String formatRegex = validationInfo.getFormatRegex();
                trace.debug("formatRegex: " + formatRegex);

                // A null or blank regex means the field has no format rule.
                if (formatRegex != null && !formatRegex.trim().isEmpty())
                {
                    // String.matches anchors the pattern to the whole value. For example, the
                    // regex [0-9]{3} accepts 123 but rejects 1234 and 12a.
                    if (!data.matches(formatRegex))
                    {
                        String errorText = "Given data '" + dataName + "' is invalid.";

                        String formatExample = validationInfo.getFormatExample();
                        trace.debug("formatExample: " + formatExample);

                        // The message prefers the configured format example and falls back to the
                        // raw regex only when no example is set. For example, a failing username
                        // with example abc yields: Given data 'username' is invalid. Expected
                        // format 'abc'.
                        if (formatExample != null && !formatExample.trim().isEmpty())
                        {
                            errorText = errorText + " Expected format '" + formatExample + "'";
                        }
                        else
                        {
                            errorText = errorText + " Expected format '" + formatRegex + "'";
                        }

                        throw new Exception(errorText);
                    }
                }
            }
        }

        return data;
    }



    /**
     * Sends a verification SMS for a KVNR to a mobile number. Both inputs are validated, and the
     * KVNR may be checked by validateKvnr. Then SmsEBP.sendSmsInternal gets the KVNR, the number,
     * the fixed origin InsureeRegistrationEBP and the configured SMS config name. verifyCode and
     * sendEmail later pass the same four values to verifyCodeInternal together with the code.
     * Unlike most operations, the caught exception is kept as cause of the PLUGIN_EXECUTE error
     * and is not traced here.
     */
    private InsureeRegistrationSendSmsRsp _sendSms(InsureeRegistrationSendSmsRq rq, STLSoap trace) throws EhrException
    {
        trace.info("InsureeRegistrationHandler -> ############ sendSms ############ rq :" + rq);
        InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationSendSmsRsp rsp = null;

        try
        {
            ////////////////
            // Validation //
            ////////////////
            String kvnr = applyDataValidator(rq.getKvnr(), config.getValidationInfoKvnr(), trace);
            trace.info("kvnr: " + kvnr);

            validateKvnr(config.isValidateKvnr(), kvnr, trace);

            String mobilePhoneNumber = applyDataValidator(rq.getMobilePhoneNumber(), config.getValidationInfoMobilePhone(), true, trace);
            trace.info("mobilePhoneNumber: " + trace.sensitiveData(mobilePhoneNumber));
            // The SMS trace part opens only after validation succeeded. The finally closes it even
            // when the config check or the send throws.
            trace.startPart(this.getClass(), "SendSms");

            try
            {
                String smsConfigName = config.getSmsConfigName();
                trace.info("smsConfigName: " + smsConfigName);
                // A missing SMS config name throws PLUGIN_CFG, but the outer catch wraps it again
                // as PLUGIN_EXECUTE, keeping the PLUGIN_CFG error as its cause.
                if (smsConfigName == null || smsConfigName.trim().isEmpty())
                {
                    throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No SmsConfigName configured!");
                }

                SmsEBPAccess smsEbp = (SmsEBPAccess) getSession().getPluginAccess("SmsEBP");
                SmsSendRq rqSendSms =
                        new SmsSendRq(kvnr, mobilePhoneNumber, "InsureeRegistrationEBP", smsConfigName);

                // The response of the SMS plugin is not read. The operation returns an empty
                // response once the call returns without error.
                smsEbp.sendSmsInternal(rqSendSms, trace);
            }
            finally
            {
                trace.stopActPart();
            }

            rsp = new InsureeRegistrationSendSmsRsp();

            return rsp;
        }
        catch (Exception e)
        {
            // Keeps the original exception as cause, in contrast to the operations that log it and
            // throw a generic message without cause.
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, e);
        }
    }


    /**
     * Plan wrapper: provides the methods to execute exposed method sendSms(...)
     */
    private SHandlerExecRspRq<InsureeRegistrationSendSmsRsp, InsureeRegistrationSendSmsRq> _sendSmsExec =
            new SHandlerExecRspRq<InsureeRegistrationSendSmsRsp, InsureeRegistrationSendSmsRq>(
                    new SExecPlanSessionNoRqValidation(this, "sendSms"))
            {
                @Override
                protected InsureeRegistrationSendSmsRsp exec(InsureeRegistrationSendSmsRq rq, STLSoap trace) throws Exception
                {
                    // Forwards to _sendSms. The enclosing plan was created with the literal name
                    // sendSms.
                    return _sendSms(rq, trace);
                }
            };

    /**
     * Returns the executor stored in _sendSmsExec.
     */
    public SHandlerExecRspRq<InsureeRegistrationSendSmsRsp, InsureeRegistrationSendSmsRq> getSendSmsExec()
    {
        return _sendSmsExec;
    }
    public static final String HANDLE_VERIFY_CODE               = "verifyCode";


    /**
     * Checks an SMS verification code for a KVNR and mobile number and returns the validity and
     * expiry flags reported by the SMS plugin. The request's id field carries the KVNR and is
     * validated with the KVNR rules. The SMS config name is checked before the trace part opens.
     * An invalid or expired code is a normal result, not an error. Only failures throw the generic
     * PLUGIN_EXECUTE error.
     */
    private InsureeRegistrationVerifyCodeRsp _verifyCode(InsureeRegistrationVerifyCodeRq rq, STLSoap trace) throws EhrException
    {
        trace.info("InsureeRegistrationHandler -> ############ verifyCode ############ rq :" + rq);
        InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationVerifyCodeRsp rsp = null;

        try
        {
            SmsVerifyCodeRsp rspVerifyCode = null;

            ////////////////
            // Validation //
            ////////////////
            String kvnr = applyDataValidator(rq.getId(), config.getValidationInfoKvnr(), trace);
            trace.info("kvnr"+kvnr);

            validateKvnr(config.isValidateKvnr(), kvnr, trace);

            String mobilePhoneNumber = applyDataValidator(rq.getMobilePhoneNumber(), config.getValidationInfoMobilePhone(), true, trace);
            trace.info("mobilePhoneNumber"+trace.sensitiveData(mobilePhoneNumber));

            // The code is validated as sensitive data, so it is masked in the trace.
            String code = applyDataValidator(rq.getVerificationCode(), config.getValidationInfoVerificationCode(), true, trace);
            trace.info("code"+trace.sensitiveData(code));

            String smsConfigName = config.getSmsConfigName();
            trace.info("smsConfigName: " + smsConfigName);
            if (smsConfigName == null || smsConfigName.trim().isEmpty())
            {
                throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No SmsConfigName configured!");
            }

            trace.startPart(this.getClass(), "VerifyCode");

            try
            {
                SmsEBPAccess smsEbp = (SmsEBPAccess) getSession().getPluginAccess("SmsEBP");

                // KVNR, number, origin and config name are the same four values _sendSms passed,
                // here followed by the code.
                SmsVerifyCodeRq rqVerifyCodes =
                        new SmsVerifyCodeRq(kvnr, mobilePhoneNumber, "InsureeRegistrationEBP", smsConfigName, code);

                rspVerifyCode = smsEbp.verifyCodeInternal(rqVerifyCodes, trace);
            }
            finally
            {
                trace.stopActPart();
            }

            // rspVerifyCode is assigned inside the try above. If verifyCodeInternal threw, control
            // never reaches this line.
            rsp = new InsureeRegistrationVerifyCodeRsp(rspVerifyCode.isValid(), rspVerifyCode.isExpired());

            return rsp;
        }
        catch (Exception e)
        {
            trace.addException(STLLevel.ERROR, new STLException(e));

            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
        }
    }


    /**
     * Plan wrapper: provides the methods to execute exposed method verifyCode(...)
     */
    private SHandlerExecRspRq<InsureeRegistrationVerifyCodeRsp, InsureeRegistrationVerifyCodeRq> _verifyCodeExec =
            new SHandlerExecRspRq<InsureeRegistrationVerifyCodeRsp, InsureeRegistrationVerifyCodeRq>(
                    new SExecPlanSessionNoRqValidation(this, "verifyCode"))
            {
                @Override
                protected InsureeRegistrationVerifyCodeRsp exec(InsureeRegistrationVerifyCodeRq rq, STLSoap trace) throws Exception
                {
                    // Forwards to _verifyCode. The plan was created with the literal name
                    // verifyCode.
                    return _verifyCode(rq, trace);
                }
            };

    /**
     * Returns the executor stored in _verifyCodeExec.
     */
    public SHandlerExecRspRq<InsureeRegistrationVerifyCodeRsp, InsureeRegistrationVerifyCodeRq> getVerifyCodeExec()
    {
        return _verifyCodeExec;
    }
    public static final String HANDLE_SEND_EMAIL                = "sendEmail";

    /**
     * Runs the final registration step. Every form field is validated and the SMS code
     * re-verified. The method then rechecks that the KVNR/birthdate pair, the username and, if
     * configured, the email and phone are still free. In live mode it issues a SAML artifact
     * carrying all registration data and mails its id through the verification template. An
     * invalid SMS code returns early with valid false and the expiry flag. A taken value throws
     * and becomes the generic PLUGIN_EXECUTE error. No user is created here; verifyEmail does
     * that.
     */
    private InsureeRegistrationSendEmailRsp _sendEmail(InsureeRegistrationSendEmailRq rq, STLSoap trace) throws EhrException
    {
        trace.info("InsureeRegistrationHandler -> ############ sendEmail ############ rq :" + rq);
        InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationSendEmailRsp rsp = null;

        // Checked before the try block, so a missing KVNR domain escapes as PLUGIN_CFG instead of
        // being turned into the generic execute error.
        Domain domainKvnr = config.getDomainKvnr();
        trace.info("Domain from config: " + domainKvnr);
        if (domainKvnr == null)
        {
            throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No KVNR-Domain configured!");
        }

        try
        {
            ////////////////
            // Validation //
            ////////////////
            String kvnr = applyDataValidator(rq.getKvnr(), config.getValidationInfoKvnr(), trace);
            trace.info("kvnr: " + kvnr);

            validateKvnr(config.isValidateKvnr(), kvnr, trace);

            String birthdate =
                    applyDataValidator(rq.getBirthdate(), config.getValidationInfoBirthdate(), trace);
            trace.info("birthdate: " + birthdate);

            String gender = applyDataValidator(rq.getGender(), config.getValidationInfoGender(), trace);
            trace.info("gender: " + gender);

            String familyName =
                    applyDataValidator(rq.getFamilyName(), config.getValidationInfoFamilyName(), trace);
            trace.info("familyName: " + familyName);

            String givenName =
                    applyDataValidator(rq.getGivenName(), config.getValidationInfoGivenName(), trace);
            trace.info("givenName: " + givenName);

            String mobilePhoneNumber = applyDataValidator(rq.getMobilePhoneNumber(), config.getValidationInfoMobilePhone(), true, trace);
            trace.info("mobilePhoneNumber: " + trace.sensitiveData(mobilePhoneNumber));

            String email =
                    applyDataValidator(rq.getEmail(), config.getValidationInfoEmail(), true, trace);
            trace.info("email: " + trace.sensitiveData(email));

            // These four values stay null and are passed on unchanged to
            // cacheRegistrationInformation.
            String secretQuestion1 = null;
            String secretAnswer1 = null;
            String secretQuestion2 = null;
            String secretAnswer2 = null;

            String username =
                    applyDataValidator(rq.getUsername(), config.getValidationInfoUsername(), trace);
            trace.info("username: " + username);

            // Both password fields use the same validation info, so each must meet the password
            // format before the two are compared.
            String password =
                    applyDataValidator(rq.getPassword(), config.getValidationInfoPassword(), true, trace);
            trace.info("password: " + trace.sensitiveData(password));

            String passwordRepeat =
                    applyDataValidator(rq.getPasswordRepeat(), config.getValidationInfoPassword(), true, trace);
            trace.info("passwordRepeat: " + trace.sensitiveData(passwordRepeat));

            // An exact comparison: case and whitespace differences make the passwords unequal.
            if (!password.equals(passwordRepeat))
            {
                trace.error("passwords are not the same!");
                throw new Exception("passwords are not the same!");
            }

            String versionTermsOfUse = config.getVersionTermsOfUse();
            trace.info("The 'terms of use' version from config: " + versionTermsOfUse);

            String versionDataPrivacy = config.getVersionDataPrivacy();
            trace.info("The 'data privacy' version from config: " + versionDataPrivacy);

            // One timestamp serves as the acceptance time for both the terms of use and the data
            // privacy, and is written into both claim pairs later.
            Date dateAgreementAccept = new Date();
            trace.info("Agreement accept date: " + dateAgreementAccept);

            // The verification code is validated as sensitive, so it is masked in the trace.
            String verificationCode =
                    applyDataValidator(rq.getVerificationCode(), config.getValidationInfoVerificationCode(),
                            true, trace);
            trace.info("verificationCode: " + trace.sensitiveData(verificationCode));

            String smsConfigName = config.getSmsConfigName();
            trace.info("smsConfigName: " + smsConfigName);
            SmsVerifyCodeRsp rspVerifyCode = null;

            if (smsConfigName == null || smsConfigName.trim().isEmpty())
            {
                throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No SmsConfigName configured!");
            }

            // The code is verified before any availability check, so a wrong code costs no
            // Keycloak lookups.
            trace.startPart(this.getClass(), "VerifyCode");

            try
            {
                SmsEBPAccess smsEbp = (SmsEBPAccess) getSession().getPluginAccess("SmsEBP");
                SmsVerifyCodeRq rqVerifyCodes =
                        new SmsVerifyCodeRq(
                                kvnr,
                                mobilePhoneNumber, "InsureeRegistrationEBP", smsConfigName, verificationCode);
                rspVerifyCode = smsEbp.verifyCodeInternal(rqVerifyCodes, trace);
            }
            finally
            {
                trace.stopActPart();
            }

            // Returns normally with valid false and the expiry flag from the SMS plugin. No
            // availability check or artifact follows.
            if (!rspVerifyCode.isValid())
            {
                return new InsureeRegistrationSendEmailRsp(rspVerifyCode.isValid(), rspVerifyCode.isExpired());
            }

            // Starting at true lets the optional email and phone checks, when switched off, pass
            // without a lookup.
            boolean kvnrDobAvailable = true;
            boolean usernameAvailable = true;
            boolean emailAvailable = true;
            boolean mobilePhoneAvailable = true;

            trace.startPart(this.getClass(), "CheckKvnrDob");

            try
            {
                InsureeRegistrationCheckKvnrDobRq rqCheckKvnrDob =
                        new InsureeRegistrationCheckKvnrDobRq(kvnr, birthdate);
                // Called directly rather than through its executor. The nested check writes into
                // this same trace, honours the same mock flag and wraps its own failures
                // generically.
                InsureeRegistrationCheckKvnrDobRsp rspCheckKvnrDob = _checkKvnrDob(rqCheckKvnrDob, trace);

                kvnrDobAvailable = rspCheckKvnrDob.isAvailable();
            }
            finally
            {
                trace.stopActPart();
            }
            // A taken pair throws a plain Exception, which the outer catch turns into the generic
            // error. The caller cannot tell which of the four checks failed.
            if (!kvnrDobAvailable)
            {
                throw new Exception("KVNR-DOB combination not available!");
            }

            trace.startPart(this.getClass(), "CheckUsername");

            try
            {
                InsureeRegistrationCheckUsernameRq rqCheckUsername =
                        new InsureeRegistrationCheckUsernameRq(username);
                InsureeRegistrationCheckUsernameRsp rspCheckUsername =
                        _checkUsername(rqCheckUsername, trace);

                // Same direct-call pattern as the KVNR/birthdate check above, applied to the
                // username.
                usernameAvailable = rspCheckUsername.isAvailable();
            }
            finally
            {
                trace.stopActPart();
            }
            if (!usernameAvailable)
            {
                throw new Exception("Username not available!");
            }

            trace.startPart(this.getClass(), "CheckEmail");

            try
            {
                // check the email for uniqueness
                boolean checkUniqueEmail = config.isCheckUniqueEmail();
                trace.info("checkUniqueEmail: " + checkUniqueEmail);
                // Checked only when isCheckUniqueEmail() is on. Otherwise emailAvailable keeps its
                // initial true.
                if (checkUniqueEmail)
                {
                    InsureeRegistrationCheckEmailRq rqCheckEmail =
                            new InsureeRegistrationCheckEmailRq(email);
                    InsureeRegistrationCheckRsp rspCheckEmail = _checkEmail(rqCheckEmail, trace);

                    emailAvailable = rspCheckEmail.isAvailable();
                }
            }
            finally
            {
                trace.stopActPart();
            }
            if (!emailAvailable)
            {
                throw new Exception("Email not available!");
            }

            trace.startPart(this.getClass(), "CheckMobilePhone");

            try
            {
                // check the mobile phone number for uniqueness
                boolean checkUniqueMobilePhone = config.isCheckUniqueMobilePhone();
                trace.info("checkUniqueMobilePhone: " + checkUniqueMobilePhone);
                // Checked only when isCheckUniqueMobilePhone() is on. Otherwise
                // mobilePhoneAvailable keeps its initial true.
                if (checkUniqueMobilePhone)
                {
                    InsureeRegistrationCheckMobilephoneRq rqCheckMobilePhone =
                            new InsureeRegistrationCheckMobilephoneRq(mobilePhoneNumber);
                    InsureeRegistrationCheckRsp rspCheckMobilePhone =
                            _checkMobilephone(rqCheckMobilePhone, trace);

                    mobilePhoneAvailable = rspCheckMobilePhone.isAvailable();
                }
            }
            finally
            {
                trace.stopActPart();
            }
            if (!mobilePhoneAvailable)
            {
                throw new Exception("MobilePhoneNumber not available!");
            }

            // Live mode: the artifact issue service holds the registration data, and its id goes
            // out by mail. This method stores nothing locally in this branch.
            if (!config.isUseMock())
            {
                // Hands over domainKvnr.domain() so the patient id claim can be composed from the
                // KVNR and the domain. The security question arguments are the null values set
                // above.
                String artifact =
                        cacheRegistrationInformation(
                                config.getSamlArtifactRegistrationCache(),
                                kvnr,
                                domainKvnr.domain(),
                                birthdate,
                                gender,
                                familyName,
                                givenName,
                                mobilePhoneNumber,
                                email,
                                secretQuestion1,
                                secretAnswer1,
                                secretQuestion2,
                                secretAnswer2,
                                username,
                                password,
                                versionTermsOfUse,
                                versionDataPrivacy,
                                dateAgreementAccept,
                                trace);
                // The artifact id is traced only through sensitiveData, because it is the value
                // that gets mailed as a link.
                trace.info("ArtifactId: " + trace.sensitiveData(artifact));

                trace.startPart(this.getClass(), "SendEmail");

                try
                {
                    // The email config is checked only after the artifact has been issued. A
                    // missing config therefore fails the call after an artifact already exists.
                    String emailConfigVerification = config.getEmailConfigVerification();
                    trace.info("emailConfigVerification: " + emailConfigVerification);
                    if (emailConfigVerification == null || emailConfigVerification.trim().isEmpty())
                    {
                        throw new EhrException(
                                EhrExceptionCode.PLUGIN_CFG, "No EmailConfigVerification configured!");
                    }

                    EmailEBPAccess emailEbp =
                            (EmailEBPAccess) getSession().getPluginAccess("EmailEBP");
                    // The template gets three values: familyName, givenName and link. The link is
                    // the artifact id exactly as returned by the issue service.
                    HashMap<String, String> templateValues = new HashMap<String, String>(0);
                    templateValues.put("familyName", familyName);
                    templateValues.put("givenName", givenName);
                    templateValues.put("link", artifact);

                    EmailSendRq rqSendEmail = new EmailSendRq();
                    rqSendEmail.setConfigName(emailConfigVerification);
                    rqSendEmail.setEmail(email);
                    rqSendEmail.setTemplateValues(templateValues);

                    emailEbp.sendEmail(rqSendEmail, trace);
                }
                finally
                {
                    trace.stopActPart();
                }
            }
            else
            {
                // Mock mode issues no artifact and sends no mail. The current time in
                // milliseconds, as text, is stored in the session cache under IR_ARTIFACT_ID.
                String artifact = "" + System.currentTimeMillis();
                trace.info("ArtifactId: " + artifact);

                getSession().getSessionCache().storeCachedObject("IR_ARTIFACT_ID", artifact);
            }

            // Reached only when the code was valid and every enabled check passed, so the valid
            // flag is true here.
            rsp = new InsureeRegistrationSendEmailRsp(rspVerifyCode.isValid(), rspVerifyCode.isExpired());

            return rsp;
        }
        catch (Exception e)
        {
            trace.addException(STLLevel.ERROR, new STLException(e));

            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
        }
    }


    /**
     * Plan wrapper: provides the methods to execute exposed method sendEmail(...)
     */
    private SHandlerExecRspRq<InsureeRegistrationSendEmailRsp, InsureeRegistrationSendEmailRq> _sendEmailExec =
            new SHandlerExecRspRq<InsureeRegistrationSendEmailRsp, InsureeRegistrationSendEmailRq>(
                    new SExecPlanSessionNoRqValidation(this, "sendEmail"))
            {
                @Override
                protected InsureeRegistrationSendEmailRsp exec(InsureeRegistrationSendEmailRq rq, STLSoap trace) throws Exception
                {
                    // Forwards to _sendEmail. The plan was created with the literal name
                    // sendEmail.
                    return _sendEmail(rq, trace);
                }
            };
    public static final String HANDLE_VERIFY_EMAIL              = "verifyEmail";

    /**
     * Returns the executor stored in _sendEmailExec.
     */
    public SHandlerExecRspRq<InsureeRegistrationSendEmailRsp, InsureeRegistrationSendEmailRq> getSendEmailExec()
    {
        return _sendEmailExec;
    }


  //   ################################# VERIFY EMAIL #################################
	private InsureeRegistrationVerifyEmailRsp _verifyEmail(InsureeRegistrationVerifyEmailRq rq, STLSoap log) throws EhrException {
		// Completes a registration from the emailed artifact id. In live mode the artifact is
		// resolved, the registration claims are read back, the patient id is rebuilt from the KVNR
		// and the configured domain, and the KVNR/birthdate pair is rechecked. Then the Keycloak
		// user is added and a welcome mail sent. userAdded is true only when addUser returns a
		// non-blank uid. In mock mode the configured isAddUserReturn() value is returned without
		// any external call.
		log.info("InsureeRegistrationHandler -> ############ verifyEmail ############ rq :"+rq);
    InsureeRegistrationEBPCfg config = this.getCfg();
		InsureeRegistrationVerifyEmailRsp rsp = null;
		
		try {
			String emailArtifactId = rq.getEmailArtifactId();
			log.info("emailArtifactId" + emailArtifactId);
			// Blank ids are rejected before mock mode is consulted, so mock calls also need a
			// non-blank id.
			if (emailArtifactId==null || emailArtifactId.trim().isEmpty()) {
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given EmailArtifactId is NULL or EMPTY!");
			}
			
			boolean userAdded = false;
			
			boolean useMock = config.isUseMock();			
			log.info("useMock: " + useMock);
			if (!useMock) {
				// Retrieve Email-Artifact
				log.startPart(this.getClass(), "Retrieve Email Artifact");
        Assertion assertion = null;
        
        try {
        	// retrieveRegistrationInformation always queries by URI, so the id is used as a URI
        	// whatever its form.
        	assertion = retrieveRegistrationInformation(config.getSamlArtifactRegistrationCache(), emailArtifactId, log);
        } finally {
        	log.stopActPart();
        }
        
        // Only the first attribute statement is read. An assertion without one fails here, and the
        // failure ends in the generic error.
        List<Attribute> attributes = assertion.getAttributeStatements().get(0).getAttributes();
        // The two-argument form treats the claim as mandatory: a missing or blank value throws
        // with the attribute name.
        String kvnr = getAndExtractAttributeStatementValue(attributes, "urn:oasis:names:tc:xacml:1.0:subject:subject-id");   
        log.info("kvnr: " + kvnr);
  		  String birthdate = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:birthdate");
		    log.info("birthdate: " + birthdate);
        String gender = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:gender");
		    log.info("gender: " + gender);
	  	  String givenName = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:firstName");
		    log.info("givenName: " + givenName);
		    String familyName = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:lastName");
		    log.info("familyName: " + familyName);
	  	  String username = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:username");
		    log.info("username" + username);
        String password = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:password");
        log.info("password: " + log.sensitiveData(password));
		    
        String email = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:emailAddress");
        log.info("email: " + log.sensitiveData(email));
	    	String mobilePhone = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:mobilePhone");
		    log.info("mobilePhone: " + log.sensitiveData(mobilePhone));
        
	    	// The false argument makes these four claims optional. A missing one comes back as
	    	// null and only affects the agreement fields set below.
	    	String versionTermsOfUse = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:ToSVersion", false);
		    log.info("versionTermsOfUse: " + versionTermsOfUse);
        String dateAcceptedTermsOfUse = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:ToSTime", false);
		    log.info("dateAcceptedTermsOfUse: " + dateAcceptedTermsOfUse);
        String versionDataPrivacy = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:consentVersion", false);
		    log.info("versionDataPrivacy: " + versionDataPrivacy);
        String dateAcceptedDataPrivacy = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:consentTime", false);
		    log.info("dateAcceptedDataPrivacy: " + dateAcceptedDataPrivacy);
        
        
        
    	  // The domain comes from the current config, not from the artifact. A domain change
    	  // between sendEmail and this call therefore changes the patient id stored with the user.
    	  Domain domainKvnr = config.getDomainKvnr();
    	  if (domainKvnr==null) {
    		  throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No DomainKvnr configured!");			
    	  }

  		  // Create patientId
  		  String patientId = kvnr + "^^^&"+domainKvnr.domain()+"&ISO";
        // Example: KVNR K1 and domain 1.2.3 give K1^^^&1.2.3&ISO, the same form
        // cacheRegistrationInformation composed when issuing the artifact.
        log.info("Created patientId: " + patientId);
        
  		  
  		  
  		// Check if user already exists...
  			log.startPart(this.getClass(), "Check if user already exists‚");
  			// Rechecked because the pair may have been registered after sendEmail checked it. A
  			// taken pair throws and is reported as the generic error.
  			boolean userIsAvailable = false;
  			try {
  				InsureeRegistrationCheckKvnrDobRq rqCheckKvnrDob = new InsureeRegistrationCheckKvnrDobRq(kvnr, birthdate);
  				InsureeRegistrationCheckKvnrDobRsp rspCheckKvnrDob = this._checkKvnrDob(rqCheckKvnrDob, log);
  				
  				userIsAvailable = rspCheckKvnrDob.isAvailable();
  			} finally {
  			  log.stopActPart();
  			}
  			log.info("userIsAvailable: " + userIsAvailable);
  			  			    			
  			// only add user if user is available
  			if (!userIsAvailable) {
  				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "The user is already registered!");
  			}
  			
  			// AddUser
  			log.startPart(this.getClass(), "addUser");
  			try {
	  		  // All claims go into one addUser request. The agreement fields are set only when
	  		  // their version claim is non-empty, and each version is paired with its own
	  		  // acceptance time.
	  		  KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess)getSession().getPluginAccess("KeycloakManagementEBP");
	  		  KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
	  		  rqKeycloakUser.setKvnr(kvnr);
	  		  rqKeycloakUser.setBirthdate(birthdate);
	  		  rqKeycloakUser.setName(givenName);
	  		  rqKeycloakUser.setSurname(familyName);
	  		  rqKeycloakUser.setPhone(mobilePhone);
	  		  rqKeycloakUser.setMail(email);
	  		  rqKeycloakUser.setUid(username);
	  		  rqKeycloakUser.setPassword(password);
	  		  rqKeycloakUser.setPatientID(patientId);
	  		  rqKeycloakUser.setGender(gender);
				if (versionTermsOfUse!=null && !versionTermsOfUse.isEmpty()) {
					rqKeycloakUser.setNBVersion(versionTermsOfUse);
					rqKeycloakUser.setNBAccept(dateAcceptedTermsOfUse);
				}
				if (versionDataPrivacy!=null && !versionDataPrivacy.isEmpty()) {
					rqKeycloakUser.setDSVersion(versionDataPrivacy);
					rqKeycloakUser.setDSAccept(dateAcceptedDataPrivacy);
				}
	  		  
	  		  KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.addUser(rqKeycloakUser, log);
	  		  // Success is judged by a non-blank uid in the response. Otherwise userAdded stays
	  		  // false and no error is raised.
	  		  if (rspKeycloakUser!=null && rspKeycloakUser.getUid()!=null && !rspKeycloakUser.getUid().trim().isEmpty()) {
		  			userAdded = true;
	  		  }
  			} finally {
  			  log.stopActPart();
  			}

  			// Send WelcomeMail-eMail
  			log.startPart(this.getClass(), "sendWelcomeMail");
  			// Runs after the user was added. A missing welcome config or a failed send makes the
  			// whole call throw, even though the Keycloak user already exists.
  			try {
	  			String emailConfigWelcome = config.getEmailConfigWelcome();
	    		log.info("emailConfigWelcome: " + emailConfigWelcome);
	    		if (emailConfigWelcome==null || emailConfigWelcome.trim().isEmpty()) {
	    			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No EmailConfigWelcome configured!");			
	    		} else {
		    		EmailEBPAccess emailEbp = (EmailEBPAccess)getSession().getPluginAccess("EmailEBP");
		  			HashMap<String, String> templateValues = new HashMap<String, String>(0);
		  			templateValues.put("familyName", familyName);
		  			templateValues.put("givenName", givenName);
		  			EmailSendRq rqSendEmail = new EmailSendRq();
		  			rqSendEmail.setConfigName(emailConfigWelcome);
		  			rqSendEmail.setEmail(email);
		  			rqSendEmail.setTemplateValues(templateValues);
		  			emailEbp.sendEmail(rqSendEmail, log);
	    		}
  			} finally {
  			  log.stopActPart();
  			}

			} else {
				// Mock mode resolves no artifact and touches no user. It returns
				// config.isAddUserReturn().
				userAdded = config.isAddUserReturn();
			}
		
			rsp = new InsureeRegistrationVerifyEmailRsp(userAdded);
		} catch (Exception e) {
			log.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
		}

		return rsp;
	}

	/**
	 * Uses the typed form of the plan and forwards exec to _verifyEmail.
	 */
	private SHandlerExecRspRq<InsureeRegistrationVerifyEmailRsp, InsureeRegistrationVerifyEmailRq> _verifyEmailExec = new SHandlerExecRspRq<InsureeRegistrationVerifyEmailRsp, InsureeRegistrationVerifyEmailRq>(
			new SExecPlanSessionNoRqValidation<InsureeRegistrationVerifyEmailRsp, InsureeRegistrationVerifyEmailRq, Object>(this, "verifyEmail")) {

		@Override
		protected InsureeRegistrationVerifyEmailRsp exec(InsureeRegistrationVerifyEmailRq rq, STLSoap log) throws Exception {
			return _verifyEmail(rq, log);
		}

	};

	public static final String HANDLE_START_VIDEO_IDENT = "startVideoIdent";

	/**
	 * Returns the executor stored in _verifyEmailExec.
	 */
	public SHandlerExecRspRq<InsureeRegistrationVerifyEmailRsp, InsureeRegistrationVerifyEmailRq> getVerifyEmailExec() {
		return _verifyEmailExec;
	}

	
  
  //   ################################# SAML STUFF #################################
	/**
	 * Cache all Registration Info
	 */
    protected String cacheRegistrationInformation(			
			SamlArtifactRegistrationCache config,
			String kvnr, 
			String domainKvnr, 
			String birthdate, 
			String gender,
			String familyName, 
			String givenName, 
			String mobilePhoneNumber, 
			String email,
			String securityQuestion1,
			String securityAnswer1,
			String securityQuestion2,
			String securityAnswer2,
			String username, 
			String password, 
			String versionTermsOfUse, 
			String versionDataPrivacy, 
			Date dateAgreementAccepted,
			STLSoap log) throws Exception {
		// Issues a SAML artifact that carries the registration data as claims and returns its id.
		// The signing key and certificate come from the configured keystore under its alias and
		// password. The issue client also gets the issue endpoint, issuer, destination and
		// assertion consumer service URL. The claims are purpose of use REGISTRATION, the composed
		// patient id, birthdate, gender, names, phone, email, username and password. Terms-of-use
		// and consent version/time pairs are added only when their version is non-empty.
		KeyStoreCfg ks = config.getKeystore();
		// The casts require the alias to hold a private key entry with an X.509 certificate.
		// Another entry type fails with ClassCastException, ending sendEmail with the generic
		// error.
		PrivateKey signingKey = (PrivateKey)ks.keyStore().getKey(ks.keyStoreAlias(), ks.keyStorePwd().toCharArray());
		X509Certificate signingCertificate = (X509Certificate)ks.keyStore().getCertificate(ks.keyStoreAlias());

		WSE endpointIssue = config.getEndpointIssue();
		String issuer = config.getArtifactIssuer();
		String destination = config.getArtifactDestination();
		String assertionConsumerServiceURL = config.getArtifactAssertionConsumerServiceUrl();
    	  
		SamlArtifiactIssueClient issueClient = new SamlArtifiactIssueClient(endpointIssue,assertionConsumerServiceURL,issuer,destination,signingKey,signingCertificate);

        // Create patientId
        String patientId = kvnr + "^^^&"+domainKvnr+"&ISO";
  		  
		List<ClaimTypeContent> claimsContent = new ArrayList<ClaimTypeContent>();
		// Purpose of use REGISTRATION is the first claim, followed by the user data claims.
		claimsContent.add(ArtifactClaim.PURPOSE_OF_USE.createClaim("REGISTRATION"));
		// The other are userdata
		claimsContent.add(ArtifactClaim.PATIENT_ID.createClaim(patientId));
		claimsContent.add(ArtifactClaim.BIRTH_DATE.createClaim(birthdate));
		claimsContent.add(ArtifactClaim.GENDER.createClaim(gender));
		claimsContent.add(ArtifactClaim.FIRST_NAME.createClaim(givenName));
		claimsContent.add(ArtifactClaim.LAST_NAME.createClaim(familyName));
		claimsContent.add(ArtifactClaim.MOBILE_PHONE.createClaim(mobilePhoneNumber));
		claimsContent.add(ArtifactClaim.EMAIL_ADDRESS.createClaim(email));
  	  
		claimsContent.add(ArtifactClaim.USER_NAME.createClaim(username));
		claimsContent.add(ArtifactClaim.PASSWORD.createClaim(password));

		// The pattern yyyy-MM-dd'T'HH:mm:ssX renders the acceptance time to the second with a zone
		// offset, where X gives Z for UTC or an hour offset such as +01. The formatter is created
		// per call, so no SimpleDateFormat instance is shared between threads.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
        String dateAgreementAcceptAsString = df.format(dateAgreementAccepted);
        
        // Each agreement pair is added only when its version is non-empty. Both pairs share the
        // one acceptance timestamp.
        if (versionTermsOfUse!=null && !versionTermsOfUse.isEmpty()) {
			claimsContent.add(ArtifactClaim.TOS_VERSION.createClaim(versionTermsOfUse));
			claimsContent.add(ArtifactClaim.TOS_TIME.createClaim(dateAgreementAcceptAsString));        	
        }
        if (versionDataPrivacy!=null && !versionDataPrivacy.isEmpty()) {
			claimsContent.add(ArtifactClaim.CONSENT_VERSION.createClaim(versionDataPrivacy));
			claimsContent.add(ArtifactClaim.CONSENT_TIME.createClaim(dateAgreementAcceptAsString));        	
        }
  	  
  	  // The issue client returns the artifact id, which sendEmail mails as the link template
  	  // value.
  	  String artifact = issueClient.execute(claimsContent, log);
		log.info("ArtifactId: " + artifact);
		
		return artifact;
	}

    
  //   ################################# Resolve SAML ARTIFACT #################################
	/**
	 * Resolve all Registration Info
	 */
  protected Assertion retrieveRegistrationInformation(SamlArtifactRegistrationCache config, String emailArtifactId, STLSoap log) throws Exception {
		// Resolves a registration artifact into its SAML assertion through the configured resolve
		// endpoint and issuer, always querying by URI with the given id.
		KeyStoreCfg ks = config.getKeystore();
	  PrivateKey signingKey = (PrivateKey)ks.keyStore().getKey(ks.keyStoreAlias(), ks.keyStorePwd().toCharArray());
    X509Certificate signingCertificate = (X509Certificate)ks.keyStore().getCertificate(ks.keyStoreAlias());

	  WSE endpointResolve = config.getEndpointResolve();
		String issuer = config.getArtifactIssuer();
		String destination = config.getArtifactDestination();
		String assertionConsumerServiceURL = config.getArtifactAssertionConsumerServiceUrl();
    	  
		SamlArtifactResolveClient resolveClient = new SamlArtifactResolveClient(endpointResolve, issuer);
		// The second argument is passed as null. The returned assertion is handed back unchecked,
		// so callers fail on a null result when they read its statements.
		Assertion assertion = resolveClient.queryByURI(emailArtifactId, null, log);

		return assertion;
	}

	/**
	 * Resolve Artifact.
	 */
  protected Assertion retrieveSamlArtifactAssertion(SamlArtifactCache config, String artifactId, STLSoap log) throws Exception {
		// Resolves an artifact against a SamlArtifactCache config. An id starting with http, which
		// also covers https, is resolved by URI; any other non-empty id is resolved as a plain
		// artifact. A null or empty id returns null without a request, and callers then fail when
		// they read the assertion's statements.
		KeyStoreCfg ks = config.getKeystore();

	  WSE endpointResolve = config.getEndpointResolve();
		String issuer = config.getArtifactIssuer();
    
    Assertion assertion = null;

    SamlArtifactResolveClient resolveClient = new SamlArtifactResolveClient(endpointResolve, issuer);
   	// Example: abc123 goes to queryByArtifact, while an id starting with https goes to queryByURI.
   	if (artifactId!=null && !artifactId.isEmpty()) {
   		// check if is URL
   		if (!(artifactId.startsWith("http") || artifactId.startsWith("https"))) {
   			// no url! normal artifact
   			assertion = resolveClient.queryByArtifact(artifactId, null, log);
   		} else {
   			// is URL
   			assertion = resolveClient.queryByURI(artifactId, null, log);
   		}
   	}
  		
 		return assertion;
	}

	/**
	 * Utility method to read specific Attribute-Values.
	 */
  protected String extractAttributeStatementValue(List<Attribute> attributes, String attributeName) {
  	// Returns the text content of the first value of an attribute with the given name. It returns
  	// null when the list is null or no attribute has that name. findAny does not fix which
  	// attribute is taken when names repeat. An attribute without values throws
  	// IndexOutOfBoundsException at get(0).
  	String ret = null;
  	if (attributes!=null) {
      Optional<Attribute> attribute = attributes.stream().filter(x -> (attributeName.equals(x.getName()))).findAny();
      if (attribute.isPresent()) {
          // Only the first value is read; further values of a multi-valued attribute are ignored.
          ret = ((Attribute)attribute.get()).getAttributeValues().get(0).getDOM().getTextContent();
        }
  	}
      return ret;
  }
  
  /**
   * Marker-Method for MANDATORY AttributeValues
   */
  protected String getAndExtractAttributeStatementValue(List<Attribute> attributes, String attributeName) throws Exception { 
  	// Mandatory form: a missing or blank value throws an Exception naming the attribute.
  	return getAndExtractAttributeStatementValue(attributes, attributeName, true);
  }

  /**
   * Reads an AttributeValue; throws if it is mandatory and missing or blank.
   */
  protected String getAndExtractAttributeStatementValue(List<Attribute> attributes, String attributeName, boolean isMandatory) throws Exception { 
  	// Blank means empty after trim. Optional values come back as found, blank ones included.
  	String attributeValue = extractAttributeStatementValue(attributes, attributeName);
  	if ((isMandatory) && (attributeValue==null||attributeValue.trim().isEmpty())) {
  		throw new Exception("The attribute '"+attributeName+"' is missing!");
  	}
  	
  	return attributeValue;
  }

  
  //   ################################# startVideoIdent #################################
  private InsureeRegistrationStartVideoIdentRsp _startVideoIdent(InsureeRegistrationStartVideoIdentRq rq, STLSoap log) throws EhrException {
		// Looks up the session user by uid in Keycloak and traces the gender and names, then maps
		// a local status through the switch below. In mock mode it sets the status to STARTED
		// together with a fixed URL. The response is created without arguments in both modes.
		// Failures are traced and rethrown as the generic PLUGIN_EXECUTE error.
		log.info("InsureeRegistrationHandler -> ############ startVideoIdent ############ rq :"+rq);
    InsureeRegistrationEBPCfg config = this.getCfg();
    InsureeRegistrationStartVideoIdentRsp rsp = null;
    String videoIdentStatusToReturn = "UNKNOWN";
    String url = null;
		
		try {
			boolean useMock = config.isUseMock();			
			log.info("useMock: " + useMock);
			
			if (!useMock) {
				// Retrieve Referenced LDAP-User
				log.startPart(this.getClass(), "Get LDAP-User");
				KeycloakUserResponse foundLdapUser = null;
				try {
	        // Here the session user id serves as the Keycloak uid, while queryVideoIdentStatus and
	        // prepareVideoIdent use it as the unique identifier.
	        String loggedInUserUid = getSession().getUsr().getUserID();
	          log.info("loggedInUserUid: " + loggedInUserUid);
	          KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess)getSession().getPluginAccess("KeycloakManagementEBP");
	          KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
	          rqKeycloakUser.setUid(loggedInUserUid);
	  		  
	          KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForUid(rqKeycloakUser, log);
	  		  if (rspKeycloakUser!=null && rspKeycloakUser.getUid()!=null && !rspKeycloakUser.getUid().trim().isEmpty()) {
	  			  foundLdapUser = rspKeycloakUser;
	  		  }
				} finally {
					log.stopActPart();
				}
				// foundLdapUser is null when no uid came back. The getGender call below then
				// throws, and the call ends in the generic error.
				log.addContent(STLLevel.INFO, new STLContentObjToString(foundLdapUser, "Found LDAP-User"));

				String videoIdentStatus = "UNKNOWN";
						   				
	        // get specific ldap-attributes
	  		  String gender = foundLdapUser.getGender();
			    log.info("gender: " + gender);
		  	  String givenName = foundLdapUser.getName();
			    log.info("givenName: " + givenName);
			    String familyName = foundLdapUser.getSurname();
			    log.info("familyName: " + familyName);
			    
				// the part is only logged, no request is sent
					log.startPart(this.getClass(), "HTTP-POST to PostIdent");
	    			log.stopActPart();
	    		
	    		// With the local status still UNKNOWN, the first case applies and gives PREPARED.
	    		// The other listed cases keep their own name, and an unlisted value would leave
	    		// UNKNOWN.
	    		switch (videoIdentStatus){
	    		    case "UNKNOWN":
	    		    	videoIdentStatusToReturn = "PREPARED";
	    		    	break;
	    		    case "PREPARED":
	    		    	videoIdentStatusToReturn = "PREPARED";
	    		    	break;
	    		    case "STARTED":
	    		    	videoIdentStatusToReturn = "STARTED";
	    		    	break;
	    		    case "COMPLETED":
	    		    	videoIdentStatusToReturn = "COMPLETED";
	    		    	break;
	    		    default:
	    		    	break;
	    		}
				} else {
	        // make explicit mock-calls..
					videoIdentStatusToReturn = "STARTED";
					url = "http://www.orf.at";
				}
			
			rsp = new InsureeRegistrationStartVideoIdentRsp();
		} catch (Exception e) {
			log.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
		}

		return rsp;
	}

	/**
	 * Binds HANDLE_START_VIDEO_IDENT to a typed plan and forwards exec to _startVideoIdent.
	 */
	private SHandlerExecRspRq<InsureeRegistrationStartVideoIdentRsp, InsureeRegistrationStartVideoIdentRq> _startVideoIdentExec = new SHandlerExecRspRq<InsureeRegistrationStartVideoIdentRsp, InsureeRegistrationStartVideoIdentRq>(
			new SExecPlanSessionNoRqValidation<InsureeRegistrationStartVideoIdentRsp, InsureeRegistrationStartVideoIdentRq, Object>(this, HANDLE_START_VIDEO_IDENT)) {

		@Override
		protected InsureeRegistrationStartVideoIdentRsp exec(InsureeRegistrationStartVideoIdentRq rq, STLSoap log) throws Exception {
			return _startVideoIdent(rq, log);
		}

	};

	public static final String HANDLE_QUERY_VIDEO_IDENT_STATUS = "queryVideoIdentStatus";

	/**
	 * Returns the executor stored in _startVideoIdentExec.
	 */
	public SHandlerExecRspRq<InsureeRegistrationStartVideoIdentRsp, InsureeRegistrationStartVideoIdentRq> getStartVideoIdentExec() {
		return _startVideoIdentExec;
	}

  

	public final static String HANDLE_PREPARE_VIDEO_IDENT = "prepareVideoIdent";
	
	/**
	 * Queries the VideoIdent status of the logged-in user.
	 * 
	 * workflow: In mock mode the configured status is returned. Otherwise the latest identification
	 * entry of the user is read from Keycloak; if the VideoIdent is started or incomplete, the
	 * configured start url is combined with the case id of that entry and returned as well.
	 */
	private InsureeRegistrationQueryVideoIdentStatusRsp _queryVideoIdentStatus(InsureeRegistrationQueryVideoIdentStatusRq rq, STLSoap soap)
		throws EhrException
	{
		soap.info("InsureeRegistrationHandler -> ############ queryVideoIdentStatus ############ rq :"+rq);
		
		InsureeRegistrationEBPCfg config = getCfg();
		InsureeRegistrationQueryVideoIdentStatusRsp rsp = null;
		
		// Defaults to unknown and no URL; only the live branch below can change both.
		VideoIdentStatus videoIdentStatusToReturn = VideoIdentStatus.unknown;
		String startUrl = null;
		
		try
		{
			boolean useMock = config.isUseMock();
			soap.info("useMock: "+useMock);
			
			KeycloakUserResponse foundLdapUser = null;
			if (useMock)
			{
				// valueOf needs the configured text to match an enum constant name exactly,
				// including case. Anything else throws IllegalArgumentException, which becomes the
				// generic error.
				videoIdentStatusToReturn = VideoIdentStatus.valueOf(config.getVideoIdentStatusReturn());
				return new InsureeRegistrationQueryVideoIdentStatusRsp(videoIdentStatusToReturn, startUrl);
			}
			
			soap.startPart(getClass(), "Get LDAP-User");
			try
			{
				// The session user id is used as the unique identifier for the lookup, not as the
				// uid.
				String loggedInUserUid = getSession().getUsr().getUserID();
				soap.info("loggedInUserUid: "+loggedInUserUid);
				
				KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");
				KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
				rqKeycloakUser.setUniqueIdentifier(loggedInUserUid);
				KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForUniqueIdentifier(rqKeycloakUser, soap);
				if (rspKeycloakUser != null && (rspKeycloakUser.getUid() != null && !rspKeycloakUser.getUid().trim().isEmpty()))
				{
					foundLdapUser = rspKeycloakUser;
				}
			}
			finally
			{
				soap.stopActPart();
			}
			
			soap.addContent(STLLevel.INFO, new STLContentObjToString(foundLdapUser, "Found LDAP-User"));
			
			String latestIdentifciationStatus = null;
			// Element 0 is taken as the latest entry; prepareVideoIdent writes a list with a
			// single entry. A null or empty list leaves the status string null. A null
			// foundLdapUser, when no uid came back, throws here and ends in the generic error.
			List<String> identifciationStatus = foundLdapUser.getIdentification();
			if (identifciationStatus != null && !identifciationStatus.isEmpty())
				latestIdentifciationStatus = identifciationStatus.get(0);
			
			soap.info("latestIdentifciationStatus: "+latestIdentifciationStatus);
			
			// Derives the status from that one entry string, which is null when the user has no
			// entry.
			videoIdentStatusToReturn = UtilIdentificationEntryVideoIdent.getLatestVideoIdentStatus(latestIdentifciationStatus);
			soap.info("videoIdentStatusToReturn: "+videoIdentStatusToReturn);
			
			// A start URL is built only for started or incomplete cases. Any other status returns
			// with startUrl null.
			if (   (VideoIdentStatus.started == videoIdentStatusToReturn)
				|| (VideoIdentStatus.incomplete == videoIdentStatusToReturn) )
			{
				VideoIdentConfig configVideoIdent = config.getVideoIdentConfig();
				if (configVideoIdent == null)
					throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No VideoIdent configuration available!");
				
				String startUrlFromConfig = configVideoIdent.getStartUrl();
				soap.info("startUrlFromConfig: "+startUrlFromConfig);
				
				if (startUrlFromConfig == null || startUrlFromConfig.isEmpty())
					throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No VideoIdent start url configured!");
				
				String caseId = UtilIdentificationEntryVideoIdent.getCaseIdFromEntry(latestIdentifciationStatus);
				soap.info("caseId: "+caseId);
				
				// Plain concatenation with no separator: a configured start URL ending in =
				// followed by case id C1 ends in =C1. The configured URL must therefore end
				// exactly where the case id belongs.
				startUrl = startUrlFromConfig+caseId;
				soap.info("startUrl: "+startUrl);
			}
			
			rsp = new InsureeRegistrationQueryVideoIdentStatusRsp(videoIdentStatusToReturn, startUrl);
			
			return rsp;
		}
		catch(Exception e)
		{
			soap.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
		}
	}
	
	/**
	 * get the status of a video identification
	 */
	private SHandlerExecRspRq<InsureeRegistrationQueryVideoIdentStatusRsp, InsureeRegistrationQueryVideoIdentStatusRq> _queryVideoIdentStatusExec =
		new SHandlerExecRspRq<InsureeRegistrationQueryVideoIdentStatusRsp, InsureeRegistrationQueryVideoIdentStatusRq>
		((SExecPlanBase) new SExecPlanSessionNoRqValidation(this, HANDLE_QUERY_VIDEO_IDENT_STATUS)) {
		// Forwards exec to _queryVideoIdentStatus. The plan is cast to SExecPlanBase to fit the
		// constructor.
		@Override protected InsureeRegistrationQueryVideoIdentStatusRsp exec (InsureeRegistrationQueryVideoIdentStatusRq rq,
																			 STLSoap soap)
			throws Exception {
			
			return _queryVideoIdentStatus(rq, soap);
		}
	};
	/**
	 * Returns the executor stored in _queryVideoIdentStatusExec.
	 */
	public SHandlerExecRspRq<InsureeRegistrationQueryVideoIdentStatusRsp, InsureeRegistrationQueryVideoIdentStatusRq> getQueryVideoIdentStatusExec ()
	{
		return _queryVideoIdentStatusExec;
	}


   /**
    * Checks the video ident status of the logged-in user. If no status is known yet, a new case is created at
    * PostIdent via an HTTP POST and the resulting identification entry is stored with the user.
    *
    * @throws EhrException bei Fehler
    */
   private InsureeRegistrationPrepareVideoIdentRsp _prepareVideoIdent(InsureeRegistrationPrepareVideoIdentRq rq, STLSoap log)
         throws EhrException
   {

      // Creates a case only when the user's stored status is unknown. In mock mode, or when a
      // status is already known, the method returns an empty response without contacting the
      // service. After a case is created, the stored entry carries status started, so a later call
      // finds a known status and skips creation. Every failure, including the SECURITY and parse
      // errors raised inside, ends as the generic PLUGIN_EXECUTE error.
      log.info("InsureeRegistrationHandler -> ############ prepareVideoIdent ############ rq :" + rq);
      
      InsureeRegistrationEBPCfg config = getCfg();
      
      InsureeRegistrationPrepareVideoIdentRsp rsp = null;
      
      String videoIdentStatusToReturn = "UNKNOWN";
      
      String urlToReturn = null;
      
      try
      {
         KeycloakUserResponse foundLdapUser = null;
         
         boolean useMock = config.isUseMock();
         log.info("useMock: " + useMock);
         if (!useMock)
         {
            
            
            log.startPart(this.getClass(), "Get LDAP-User");
            try
            {
               // load the external user id setting of the current user
               String loggedInUserUid = getSession().getUsr().getUserID();
               log.info("loggedInUserUid: " + loggedInUserUid);
               
               KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess)getSession().getPluginAccess("KeycloakManagementEBP");
               
               KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
               rqKeycloakUser.setUniqueIdentifier(loggedInUserUid);
               
               // The lookup uses the session user id as the unique identifier. A user is accepted
               // only with a non-blank uid.
               KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForUniqueIdentifier(rqKeycloakUser, log);
               // if a user was returned and it contains a valid user id
               if (rspKeycloakUser != null && rspKeycloakUser.getUid() != null && !rspKeycloakUser.getUid().trim().isEmpty())
               {
                  // user is found
                  foundLdapUser = rspKeycloakUser;
                  
               }
            }
            finally
            {
               log.stopActPart();
            }
            
            // foundLdapUser stays null when no uid came back. Reading its identification list
            // below then throws. Here the whole list is handed to getLatestVideoIdentStatus, not
            // just element 0.
            log.addContent(STLLevel.INFO, new STLContentObjToString(foundLdapUser, "Found LDAP-User"));
            
            
            // look up the video ident status of the user, which is stored with the user
            VideoIdentStatus currentVideoIdentStatus = UtilIdentificationEntryVideoIdent.getLatestVideoIdentStatus(foundLdapUser.getIdentification());
            log.info("currentVideoIdentStatus: " + currentVideoIdentStatus);
            
            
            // Only an unknown status leads to case creation. Any other status skips straight to
            // the empty response.
            if (VideoIdentStatus.unknown == currentVideoIdentStatus)
            {
               
               // Each mandatory video-ident setting is checked in turn, and a missing one throws
               // PLUGIN_CFG, which the outer catch rewraps. The five callback URLs below are
               // optional and left out of the request when blank.
               VideoIdentConfig configVideoIdent = config.getVideoIdentConfig();
               if (configVideoIdent == null)
               {
                  throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No VideoIdentConfig available!");
               }
               
               WSE endpointVideoIdent = configVideoIdent.getEndpoint();
               if (endpointVideoIdent == null)
               {
                  throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No VideoIdent-Endpoint configured!");
               }
               
               String user = configVideoIdent.getUser();
               log.info("user " + user);
               if (user == null || user.trim().isEmpty())
               {
                  throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No user configured!");
               }
               
               String password = configVideoIdent.getPassword();
               // The password is masked in the trace; only asterisks are logged.
               log.info("password ********");
               if (password == null || password.trim().isEmpty())
               {
                  throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No password configured!");
               }
               
               String webHookUrl = configVideoIdent.getWebHookUrl();
               log.info("webHookUrl " + webHookUrl);
               if (webHookUrl == null || webHookUrl.trim().isEmpty())
               {
                  throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No webHookUrl configured!");
               }
               
               String preferredLanguage = configVideoIdent.getPreferredLanguage();
               log.info("preferredLanguage " + preferredLanguage);
               if (preferredLanguage == null || preferredLanguage.trim().isEmpty())
               {
                  throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No preferredLanguage configured!");
               }
               
               String targetCountry = configVideoIdent.getTargetCountry();
               log.info("targetCountry " + targetCountry);
               if (targetCountry == null || targetCountry.trim().isEmpty())
               {
                  throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No targetCountry configured!");
               }
               
               String callbackUrlCouponRequested = configVideoIdent.getCallbackUrlCouponRequested();
               log.info("callbackUrlCouponRequested " + callbackUrlCouponRequested);
               
               String callbackUrlDeclined = configVideoIdent.getCallbackUrlDeclined();
               log.info("callbackUrlDeclined " + callbackUrlDeclined);
               
               String callbackUrlIncomplete = configVideoIdent.getCallbackUrlIncomplete();
               log.info("callbackUrlIncomplete " + callbackUrlIncomplete);
               
               String callbackUrlReviewPending = configVideoIdent.getCallbackUrlReviewPending();
               log.info("callbackUrlReviewPending " + callbackUrlReviewPending);
               
               String callbackUrlSuccess = configVideoIdent.getCallbackUrlSuccess();
               log.info("callbackUrlSuccess " + callbackUrlSuccess);
               
               String caseId = null;
               String validUntil = null;
               String caseUrl = null;
               String referenceId = null;
               
               // Collects the user data the case request needs. Every field must be non-blank,
               // otherwise an EhrException with an IllegalArgumentException code names the missing
               // field.
               log.startPart(this.getClass(), "Prepare data for VideoIdent");
               try
               {
                  String gender = foundLdapUser.getGender();
                  log.info("gender: " + gender);
                  if (gender == null || gender.trim().isEmpty())
                  {
                     throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"),
                           "User has no gender!");
                  }
                  String salution = null;
                  // Maps gender to the salutation code: m or M gives 1, f or F gives 2. Any other
                  // gender, for example d, leaves salution null and throws just below.
                  switch (gender)
                  {
                     case "m" :
                     case "M" :
                        salution = "1";
                        break;
                     case "f" :
                     case "F" :
                        salution = "2";
                        break;
                  }
                  log.info("salution: " + salution);
                  if (salution == null || salution.trim().isEmpty())
                  {
                     throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"),
                           "Was not able to determine salution based on gender!");
                  }
                  String kvnr = foundLdapUser.getKvnr();
                  log.info("kvnr: " + kvnr);
                  if (kvnr == null || kvnr.trim().isEmpty())
                  {
                     throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"), "User has no KVNR!");
                  }
                  String birthdate = foundLdapUser.getBirthdate();
                  log.info("birthdate: " + birthdate);
                  if (birthdate == null || birthdate.trim().isEmpty())
                  {
                     throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"),
                           "User has no birthdate!");
                  }
                  String givenName = foundLdapUser.getName();
                  log.info("givenName: " + givenName);
                  if (givenName == null || givenName.trim().isEmpty())
                  {
                     throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"),
                           "User has no given name!");
                  }
                  String familyName = foundLdapUser.getSurname();
                  log.info("familyName: " + familyName);
                  if (familyName == null || familyName.trim().isEmpty())
                  {
                     throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"),
                           "User has no family name!");
                  }
                  String mobilePhone = foundLdapUser.getPhone();
                  log.info("mobilePhone: " + log.sensitiveData(mobilePhone));
                  if (mobilePhone == null || mobilePhone.trim().isEmpty())
                  {
                     throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"),
                           "User has no mobilePhone!");
                  }
                  String mail = foundLdapUser.getMail();
                  log.info("mail: " + log.sensitiveData(mail));
                  if (mail == null || mail.trim().isEmpty())
                  {
                     throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"), "User has no mail!");
                  }
                  
                  // With encryption on, a new RSA key pair is made for each call. Its public key
                  // goes into request headers, and its private key decrypts the reply.
                  boolean useEncryption = configVideoIdent.isUseEncryption();
                  log.info("useEncryption: " + useEncryption);
                  
                  String publicKeyHmacBase64 = null;
                  String publicKeyBase64 = null;
                  Key publicKey = null;
                  Key privateKey = null;
                  if (useEncryption)
                  {
                     log.startPart(this.getClass(), "Prepare encryption data");
                     try
                     {
                        
                        String dataPassword = configVideoIdent.getDataPassword();
                        log.info("dataPassword ********");
                        if (dataPassword == null || dataPassword.trim().isEmpty())
                        {
                           throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No data password configured!");
                        }
                        
                        // The encoded public key bytes and their HMAC-SHA256, keyed with the data
                        // password as UTF-8 bytes, are both Base64 encoded for the x-scr-key and
                        // x-scr-keyhash headers.
                        KeyPair keyPair = generateKeyPair("RSA");
                        publicKey = keyPair.getPublic();
                        privateKey = keyPair.getPrivate();
                        byte[] publicKeyBytes = publicKey.getEncoded();
                        byte[] publicKeyBytesHmac = createHashHMAC(publicKeyBytes, dataPassword.getBytes("UTF-8"));
                        publicKeyHmacBase64 = Base64.getEncoder().encodeToString(publicKeyBytesHmac);
                        publicKeyBase64 = Base64.getEncoder().encodeToString(publicKeyBytes);
                     }
                     catch (Exception e)
                     {
                        log.addException(STLLevel.ERROR, new STLException(e));
                        throw new EhrException(EhrExceptionCode.SECURITY, "There was a problem preparing the encryption data!");
                     }
                     finally
                     {
                        log.stopActPart();
                     }
                     
                  }
                  
                  int referenceIdLength = configVideoIdent.getReferenceIdLength();
                  log.info("referenceIdLength: " + referenceIdLength);
                  // RandomStringUtils.randomAlphanumeric returns letters and digits of exactly the
                  // configured length. A negative length throws IllegalArgumentException.
                  referenceId = RandomStringUtils.randomAlphanumeric(referenceIdLength);
                  log.info("generated referenceId: " + referenceId);
                  // The callback URLs are passed in a different order than they were read;
                  // createJsonPostIdent places each under its own key, so the order does not
                  // matter.
                  JSONObject jsonPostIdent = createJsonPostIdent(referenceId, targetCountry, preferredLanguage, webHookUrl, kvnr, birthdate, salution,
                        givenName, familyName, mobilePhone, mail, callbackUrlCouponRequested, callbackUrlReviewPending, callbackUrlIncomplete,
                        callbackUrlSuccess, callbackUrlDeclined);
                  log.addContent(STLLevel.INFO, new STLContentJSON(jsonPostIdent, "Created JSON to PostIdent"));
                  
                  // HTTP Basic credentials: the Base64 encoding of user:password in UTF-8. For
                  // example, user a and password b encode the three bytes a:b.
                  String userPasswordBase64Encoded = Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8"));
                  
                  
                  log.startPart(this.getClass(), "HTTP-POST to PostIdent to create case");
                  byte[] httpRsp = null;
                  try
                  {
                     // The video-ident config has its own mock flag, independent of the handler's
                     // isUseMock(). In that mode the reply bytes come from a fixed JSON text whose
                     // caseId and case URL carry the reference id, and no request is sent.
                     boolean useMockVideoIdent = configVideoIdent.isUseMock();
                     log.info("useMockVideoIdent: " + useMockVideoIdent);
                  
                     if (useMockVideoIdent)
                     {
                        String mockResponseString = "{\r\n" + //
                              "  \"caseId\": \"" + referenceId + "\",\r\n" + //
                              "  \"validUntil\": \"2019-11-02T14:23:04+01:00\",\r\n" + //
                              "  \"webStart\": {\r\n" + //
                              "    \"caseURL\": \"https://postident.deutschepost.de/identportal/?vorgangsnummer=" + referenceId + "\"\r\n" + //
                              "},\r\n" + //
                              "  \"iosStart\": {\r\n" + //
                              "    \"caseUrlScheme\": \"postident://cases/YR9W91GEZK24\",\r\n" + //
                              "    \"packageName\": \"de.deutschepost.postident\"\r\n" + //
                              "  },\r\n" + //
                              "  \"androidStart\": {\r\n" + //
                              "    \"caseUrlScheme\": \"postident://cases/YR9W91GEZK24\",\r\n" + //
                              "    \"packageName\": \"de.deutschepost.postident\"\r\n" + //
                              "  }\r\n" + //
                              "}";
                        httpRsp = mockResponseString.getBytes("UTF-8");
                     }
                     else
                     {
                        // connect(POST) returns the connection whose headers are set here, before
                        // process writes the JSON body.
                        SusiHttpClient httpClient = new SusiHttpClient(endpointVideoIdent, log, "PostIdent", null, true);
                        
                        HttpURLConnection uc = httpClient.connect(SusiHttpClient.HttpMethod.POST);
                        
                        //HttpURLConnection to set some specific fields
                        //like authentication, content type etc.
                        
                        uc.setRequestProperty("Content-Type", "application/json");
                        
                        uc.setRequestProperty("Authorization", "Basic " + userPasswordBase64Encoded);
                        
                        if (useEncryption)
                        {
                           uc.setRequestProperty("x-scr-key", publicKeyBase64);
                           uc.setRequestProperty("x-scr-keyhash", publicKeyHmacBase64);
                        }
                        
                        // The response code is read after process. Anything other than 201 Created
                        // throws, and this catch reports it as a communication problem.
                        httpRsp = httpClient.process(jsonPostIdent.toString().getBytes("UTF-8"));
                        int responseCode = uc.getResponseCode();
                        log.info("responseCode: " + responseCode);
                        if (responseCode != HttpURLConnection.HTTP_CREATED)
                           throw new Exception("HTTP status :" + uc.getResponseCode() + " / " + uc.getResponseMessage());
                     }
                  }
                  catch (Exception e)
                  {
                     log.addException(STLLevel.ERROR, new STLException(e));
                     throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem commmunicating with the PostIdent");
                     
                  }
                  finally
                  {
                     log.stopActPart();
                  }
                  
                  byte[] responsePostIdent = httpRsp;
                  // With encryption the whole reply is decrypted with this call's private key
                  // before parsing. Without it the bytes are parsed as received.
                  if (useEncryption)
                  {
                     
                     log.startPart(this.getClass(), "Decrypt PostIdent response");
                     try
                     {
                        responsePostIdent = decrypt(httpRsp, privateKey, "RSA");
                     
                     }
                     finally
                     {
                        log.stopActPart();
                     }
                     
                  }
                  
                  log.startPart(this.getClass(), "Parse the PostIdent response");
                  try
                  {
                     // The reply must carry caseId, validUntil and webStart.caseURL. A blank value
                     // of any of them fails the call, reported as a parse problem.
                     JSONObject jsonResponse = new JSONObject(new String(responsePostIdent, "UTF-8"));
                     
                     caseId = jsonResponse.getString("caseId");
                     log.info("caseId: " + caseId);
                     if (caseId == null || caseId.trim().isEmpty())
                     {
                        throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There is no caseId in the response!");
                     }
                     
                     validUntil = jsonResponse.getString("validUntil");
                     
                     log.info("validUntil: " + validUntil);
                     if (validUntil == null || validUntil.trim().isEmpty())
                     {
                        throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There is no validUntil in the response!");
                     }
                     
                     JSONObject jsonWebUrl = jsonResponse.getJSONObject("webStart");
                     
                     
                     caseUrl = jsonWebUrl.getString("caseURL");
                     log.info("caseUrl: " + caseUrl);
                     if (caseUrl == null || caseUrl.trim().isEmpty())
                     {
                        throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There is no caseUrl in the response!");
                     }
                  }
                  catch (Exception e)
                  {
                     log.addException(STLLevel.ERROR, new STLException(e));
                     throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem parsing the response of the PostIdent");
                  }
                  finally
                  {
                     log.stopActPart();
                  }
                  
               }
               finally
               {
                  log.stopActPart();
               }
               
               
               // Writes the new case to the user. The request is built from the found user, and
               // its identification list is replaced by one entry holding the reference id, case
               // id, status started, the current time in milliseconds and validUntil. Earlier
               // entries are not carried over.
               log.startPart(this.getClass(), "Update user in LDAP");
               try
               {
                  
                  KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess)getSession().getPluginAccess("KeycloakManagementEBP");
                  
                  KeycloakUserRequest rqKeycloakUser = KeycloakUserUtil.createKeycloakUserRequest(foundLdapUser);
                  
                  rqKeycloakUser.setIdentification(new ArrayList<>(1));
                  
                  rqKeycloakUser.getIdentification().add(UtilIdentificationEntryVideoIdent.createIdentificationEntry(referenceId, caseId,
                        VideoIdentStatus.started.name(), System.currentTimeMillis(), validUntil));
                  
                  keycloakManagementEbp.updateUser(rqKeycloakUser, log);
               }
               finally
               {
                  log.stopActPart();
               }
            }
            
         }
         
         rsp = new InsureeRegistrationPrepareVideoIdentRsp();
      }
      catch (Exception e)
      {
         log.addException(STLLevel.ERROR, new STLException(e));
         throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
      }
      
      return rsp;
   }
   
   /**
    * Forwards exec to _prepareVideoIdent through a plan cast to SExecPlanBase.
    */
   private SHandlerExecRspRq<InsureeRegistrationPrepareVideoIdentRsp, InsureeRegistrationPrepareVideoIdentRq> _prepareVideoIdentExec = new SHandlerExecRspRq<InsureeRegistrationPrepareVideoIdentRsp, InsureeRegistrationPrepareVideoIdentRq>((SExecPlanBase)new SExecPlanSessionNoRqValidation(this, "prepareVideoIdent"))
   {
      
      @Override
      protected InsureeRegistrationPrepareVideoIdentRsp exec(InsureeRegistrationPrepareVideoIdentRq rq, STLSoap log) throws Exception
      {
         return _prepareVideoIdent(rq, log);
      }
   };
   
   /**
    * Gets the service provider of the <i>prepareVideoIdent</i> operation
    * 
    * @return the service provider of the <i>prepareVideoIdent</i> operation.
    */
   public SHandlerExecRspRq<InsureeRegistrationPrepareVideoIdentRsp, InsureeRegistrationPrepareVideoIdentRq> getPrepareVideoIdentExec()
   {
      // Returns the executor stored in _prepareVideoIdentExec.
      return _prepareVideoIdentExec;
   }
   
   
   /**
    * The handle name of the loadClientConfigRegistration request.
    */
   public static final String HANDLE_LOAD_CLIENT_CONFIG_REGISTRATION = "loadClientConfigRegistration";
   
   /**
    * Returns the url for given status if specific
    * 
    * @param status
    * @return the url or null
    */
   protected String getUrlForStatus(String status)
   {
      // Returns a fixed URL only for the exact, case-sensitive status STARTED. Every other value,
      // null included, gives null.
      String urlToReturn = null;
      if ("STARTED".equals(status))
      {
         urlToReturn = "http://www.orf.at";
      }
      return urlToReturn;
   }
   

  

  /**
   * Handle name for the request-less logout executor.
   */
  public static final String LOGOUT = "logout";
  
  public static final String HANDLE_LOAD_CLIENT_CONFIG_VERIFICATION = "loadClientConfigVerification";
  public static final String HANDLE_LOAD_CLIENT_CONFIG_VIDEO_IDENT = "loadClientConfigVideoIdent";
  public static final String HANDLE_LOAD_CLIENT_CONFIG_AGREEMENT = "loadClientConfigAgreement";
  public static final String HANDLE_GET_USER_INFO = "getUserInfo";
  
  protected JSONObject createJsonPostIdent(String referenceId, String targetCountry, String preferredLanguage,
      String webHookUrl, String kvnr, String birthdate, String salutation, String firstName, String lastName,
      String mobilePhone, String email, String callbackUrlCouponRequested, String callbackUrlReviewPending,
      String callbackUrlIncomplete, String callbackUrlSuccess, String callbackUrlDeclined) throws JSONException {
    // Builds the case request body from three objects. customData holds custom1 as the KVNR and
    // custom2 as the birthdate. processData holds country, language, web-hook URL, reference id
    // and each non-empty callback URL wrapped as an object with a webUrl key. contactDataProvided
    // holds salutation, names, phone and email. Example: if only the success callback is set,
    // processData gains just callbackUrlSuccess and none of the other four callback keys.
    JSONObject jsonPostIdent = new JSONObject();
    
    JSONObject jsonCustomData = new JSONObject();
    jsonCustomData.put("custom1", kvnr);
    jsonCustomData.put("custom2", birthdate);
    jsonPostIdent.put("customData", jsonCustomData);
    
    JSONObject jsonProcessData = new JSONObject();
    jsonProcessData.put("targetCountry", targetCountry);
    jsonProcessData.put("preferredLanguage", preferredLanguage);
    jsonProcessData.put("webHookUrl", webHookUrl);
    jsonProcessData.put("referenceId", referenceId);
    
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
    // Builds the registration form's client config. It holds the common fields, agreement URLs,
    // KVNR validation flag, legal age, every configured validation info, the uniqueness flags and
    // the gender codes in the requested language. Validation infos not configured stay unset on
    // the client config. Any failure, the code service call included, is traced and thrown as a
    // CONFIG EhrException.
    t.info("InsureeRegistrationHandler -> ############ loadClientConfigRegistration ############ rq :" + rq);
    InsureeRegistrationEBPCfg config = (InsureeRegistrationEBPCfg) getCfg();
    InsureeRegistrationClientConfigRegistration clientConfig = new InsureeRegistrationClientConfigRegistration();
    
    String languageCode = rq.getLanguageCode();
    t.info("languageCode: " + languageCode);
    
    try {
      populateClientConfig(rq, config, clientConfig, t);
      clientConfig.setUrlTermsOfUse(config.getUrlTermsOfUse());
      clientConfig.setUrlDataPrivacy(config.getUrlDataPrivacy());
      clientConfig.setValidateKvnr(config.isValidateKvnr());
      clientConfig.setLegalAge(config.getLegalAge());
      
      // Each info is passed through recreateCodeObjectAndInitTyped and cast back to
      // StringValidationInfo, so the client receives the converted object rather than the config
      // object itself.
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
      
      // The client receives the same uniqueness flags that decide whether sendEmail checks email
      // and phone.
      clientConfig.setCheckUniqueEmail(config.isCheckUniqueEmail());
      clientConfig.setCheckUniqueMobilePhone(config.isCheckUniqueMobilePhone());
      
      // Gender codes come from the CodeServiceEBP plugin, cast to ValueSetAccess.
      ValueSetAccess valueSetEbp = (ValueSetAccess) getSession().getPluginAccess("CodeServiceEBP");
      
      // Load the gender codes in the requested language
      t.startPart(getClass(), "Load genders");
      try {
        // Requests the Gender scheme set of the PatientDemographics definition in languageCode.
        // Only the first returned scheme set is used, so an empty result fails with an index error
        // that becomes the CONFIG error.
        SchemeSetRq rqSchemeSetGender = new SchemeSetRq(CSDefinition.PatientDemographics,
            new SchemeSetDefinition[] { SchemeSetDefinition.Gender });
        rqSchemeSetGender.setLang(languageCode);
        SchemeSetRsp rspSchemeSetGender = valueSetEbp.getSchemeSetIntern(rqSchemeSetGender);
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
   * Forwards exec to _loadClientConfigRegistration under the literal name
   * loadClientConfigRegistration.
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
   * Returns the executor stored in _loadClientConfigRegistrationExec.
   */
  public SHandlerExecRspRq<InsureeRegistrationLoadClientConfigRegistrationRsp,
      InsureeRegistrationLoadClientConfigRegistrationRq> getLoadClientConfigRegistrationExec() {
    return _loadClientConfigRegistrationExec;
  }
  
  private InsureeRegistrationLoadClientConfigVerificationRsp _loadClientConfigVerification(
      InsureeRegistrationLoadClientConfigVerificationRq rq, STLSoap t) throws EhrException {
    // Returns only the common client settings; populateClientConfig is its whole content.
    t.info("InsureeRegistrationHandler -> ############ loadClientConfigVerification ############ rq :" + rq);
    InsureeRegistrationEBPCfg config = (InsureeRegistrationEBPCfg) getCfg();
    InsureeRegistrationClientConfigVerification clientConfig = new InsureeRegistrationClientConfigVerification();
    
    String languageCode = rq.getLanguageCode();
    t.info("languageCode: " + languageCode);
    
    try {
      populateClientConfig(rq, config, clientConfig, t);
    } catch (Exception e) {
      t.addException(STLLevel.ERROR, new STLException(e));
      
      throw new EhrException(EhrExceptionCode.CONFIG, "There was a problem loading the config");
    }
    
    InsureeRegistrationLoadClientConfigVerificationRsp rsp = new InsureeRegistrationLoadClientConfigVerificationRsp(
        clientConfig);
    
    return rsp;
  }
  
  /**
   * Binds HANDLE_LOAD_CLIENT_CONFIG_VERIFICATION to a plan and forwards exec to
   * _loadClientConfigVerification.
   */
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
  
  /**
   * Returns the executor stored in _loadClientConfigVerificationExec.
   */
  public SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVerificationRsp,
      InsureeRegistrationLoadClientConfigVerificationRq> getLoadClientConfigVerificationExec() {
    return _loadClientConfigVerificationExec;
  }
  
  private InsureeRegistrationLoadClientConfigVideoIdentRsp _loadClientConfigVideoIdent(
      InsureeRegistrationLoadClientConfigVideoIdentRq rq, STLSoap t) throws EhrException {
    // Adds the participating-HCP file name and the video-ident enable flag to the common settings.
    t.info("InsureeRegistrationHandler -> ############ loadClientConfigVideoIdent ############ rq :" + rq);
    InsureeRegistrationEBPCfg config = (InsureeRegistrationEBPCfg) getCfg();
    InsureeRegistrationClientConfigVideoIdent clientConfig = new InsureeRegistrationClientConfigVideoIdent();
    
    String languageCode = rq.getLanguageCode();
    t.info("languageCode: " + languageCode);
    
    try {
      populateClientConfig(rq, config, clientConfig, t);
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
  
  /**
   * Binds HANDLE_LOAD_CLIENT_CONFIG_VIDEO_IDENT to a plan and forwards exec to
   * _loadClientConfigVideoIdent.
   */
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
  
  /**
   * Returns the executor stored in _loadClientConfigVideoIdentExec.
   */
  public SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVideoIdentRsp,
      InsureeRegistrationLoadClientConfigVideoIdentRq> getLoadClientConfigVideoIdentExec() {
    return _loadClientConfigVideoIdentExec;
  }
  
  private InsureeRegistrationLoadClientConfigAgreementRsp _loadClientConfigAgreement(
      InsureeRegistrationLoadClientConfigAgreementRq rq, STLSoap t) throws EhrException {
    // Adds the portal and help URLs to the common settings.
    t.info("InsureeRegistrationHandler -> ############ loadClientConfigAgreement ############ rq :" + rq);
    InsureeRegistrationEBPCfg config = (InsureeRegistrationEBPCfg) getCfg();
    InsureeRegistrationClientConfigAgreement clientConfig = new InsureeRegistrationClientConfigAgreement();
    
    String languageCode = rq.getLanguageCode();
    t.info("languageCode: " + languageCode);
    
    try {
      populateClientConfig(rq, config, clientConfig, t);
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
  
  /**
   * Binds HANDLE_LOAD_CLIENT_CONFIG_AGREEMENT to a plan and forwards exec to
   * _loadClientConfigAgreement.
   */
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
  
  /**
   * Returns the executor stored in _loadClientConfigAgreementExec.
   */
  public SHandlerExecRspRq<InsureeRegistrationLoadClientConfigAgreementRsp,
      InsureeRegistrationLoadClientConfigAgreementRq> getLoadClientConfigAgreementExec() {
    return _loadClientConfigAgreementExec;
  }
  
  /**
   * When validation is on, an invalid KVNR throws a VALIDATION EhrException and a valid one
   * returns true. When it is off, nothing is checked and false is returned, so false only ever
   * means validation was switched off.
   */
  protected boolean validateKvnr(boolean validateKvnr, String kvnr, STLSoap t) throws EhrException {
    boolean isKvnrValid = false;
    t.info("validateKvnr: " + validateKvnr);
    if (validateKvnr) {
      isKvnrValid = ValidatorKvnr.isValidKvnr(kvnr);
      t.info("isKvnrValid: " + isKvnrValid);
      if (!isKvnrValid) {
        throw new EhrException(new EhrExceptionCode("VALIDATION", "VALIDATION"), "KVNR is not valid!");
      }
    }
    return isKvnrValid;
  }
  
  /**
   * Uses the request-less SHandlerExecRsp form, built with this handler and LOGOUT, because logout
   * takes no request object.
   */
  private SHandlerExecRsp<InsureeRegistrationLogoutRsp> _logoutExec = new SHandlerExecRsp<InsureeRegistrationLogoutRsp>(
      this, LOGOUT) {
    @Override
    protected InsureeRegistrationLogoutRsp exec(STLSoap t) throws Exception {
      return _logout(t);
    }
  };
  
  /**
   * Returns the executor stored in _logoutExec.
   */
  public SHandlerExecRsp<InsureeRegistrationLogoutRsp> getLogoutExec() {
    return _logoutExec;
  }
  
  /**
   * Ends the session's SAML login through the SAML assertion login plugin. There is no mock branch
   * and no catch, so plugin errors reach the caller as thrown.
   */
  private InsureeRegistrationLogoutRsp _logout(STLSoap t) throws EhrException {
    t.info("InsureeRegistrationHandler -> ############ logout ############");
    
    SamlAssertionLoginEBPAccess samlAssertionLoginEBPAccess = (SamlAssertionLoginEBPAccess) getSession()
        .getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME);
    samlAssertionLoginEBPAccess.logout();
    
    return new InsureeRegistrationLogoutRsp();
  }


  /**
   * Returns the family and given names of the logged-in Keycloak user, in that constructor order.
   * Mock mode returns fixed placeholder names. Without a try/catch, errors reach the caller as
   * thrown, not as the generic error.
   */
  private InsureeRegistrationGetUserInfoRsp _getUserInfo(InsureeRegistrationGetUserInfoRq rq, STLSoap t) throws EhrException {
    t.info("InsureeRegistrationHandler -> ############ getUserInfo ############" + " rq :" + rq);

    InsureeRegistrationGetUserInfoRsp rsp = null;
    InsureeRegistrationEBPCfg config = (InsureeRegistrationEBPCfg)this.getCfg();

    boolean useMock = config.isUseMock();
    t.info("useMock: " + useMock);

    if (!useMock) {
      KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess)this.getSession().getPluginAccess("KeycloakManagementEBP");
      KeycloakUserResponse keyCloakUserResponse = keycloakManagementEbp.getLoggedInUser(t);
      rsp = new InsureeRegistrationGetUserInfoRsp(keyCloakUserResponse.getSurname(), keyCloakUserResponse.getName());
    } else {
      rsp = new InsureeRegistrationGetUserInfoRsp("MockFamilyName", "MockGivenName");
    }

    return rsp;
  }

  /**
   * Forwards exec to _getUserInfo through a plan cast to SExecPlanBase.
   */
  private SHandlerExecRspRq<InsureeRegistrationGetUserInfoRsp, InsureeRegistrationGetUserInfoRq> _getUserInfoExec = new SHandlerExecRspRq<InsureeRegistrationGetUserInfoRsp, InsureeRegistrationGetUserInfoRq>((SExecPlanBase)new SExecPlanSessionNoRqValidation(this, "getUserInfo")) {
    @Override
    protected InsureeRegistrationGetUserInfoRsp exec(InsureeRegistrationGetUserInfoRq rq, STLSoap t) throws Exception {
      return InsureeRegistrationHandler2.this._getUserInfo(rq, t);
    }
  };

  public static final String HANDLE_UPDATE_AGREEMENT = "updateAgreement";

  /**
   * Returns the executor stored in _getUserInfoExec.
   */
  public SHandlerExecRspRq<InsureeRegistrationGetUserInfoRsp, InsureeRegistrationGetUserInfoRq> getGetUserInfoExec() {
    return this._getUserInfoExec;
  }

  /**
   * Records the logged-in user's acceptance of the configured terms-of-use and data-privacy
   * versions. At least one version must be configured, else PLUGIN_CFG is thrown. In live mode
   * each configured version is set with the same acceptance timestamp, the user is updated and, if
   * enabled, a mail with the stored values is sent. Mock mode checks the config and formats the
   * date but changes nothing.
   */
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
    // Needs at least one version; configuring only one updates just that agreement.
    if (!versionTermsOfUseAvailable && !versionDataPrivacyAvailable) {
      t.info("No versions for 'terms of use' and 'data privacy' configured!");
      throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No versions for 'terms of use' and 'data privacy' configured!");
    }

    // Same pattern as cacheRegistrationInformation: seconds precision with a zone offset,
    // formatter created per call.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
    Date dateNow = new Date();
    String dateAsString = df.format(dateNow);
    t.info("Accept date to use: " + dateAsString);

    if (!useMock) {
      // Update keyCloak user with agreement-versions
      KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess)this.getSession().getPluginAccess("KeycloakManagementEBP");
      KeycloakUserResponse kcUserResponse = keycloakManagementEbp.getLoggedInUser(t);
      // The request is built by KeycloakUserUtil from the current user's data, and only the
      // configured version pairs are overwritten.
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

      // The mail values come from the response of updateUser, so they reflect what Keycloak
      // returned after the update.
      boolean sendUpdatedAgreementEmail = config.isSendUpdatedAgreementEmail();
      t.info("Send updated agreement email: " + sendUpdatedAgreementEmail);
      if (sendUpdatedAgreementEmail) {

        // Send email
        t.startPart(this.getClass(), "sendUpdatedAgreementMail");
        try {
          String emailConfigUpdatedAgreement = config.getEmailConfigUpdatedAgreement();
          t.info("emailConfigUpdatedAgreement: " + emailConfigUpdatedAgreement);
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
          
          EmailEBPAccess emailEbp = (EmailEBPAccess)this.getSession().getPluginAccess("EmailEBP");

          t.info("Values to use for the updated agreement email:");
          t.info("givenName: " + givenName);
          t.info("familyName: " + familyName);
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
   * Binds HANDLE_UPDATE_AGREEMENT to a plan and forwards exec to _updateAgreement.
   */
  private SHandlerExecRspRq<InsureeRegistrationUpdateAgreementRsp, InsureeRegistrationUpdateAgreementRq> _updateAgreementExec = new SHandlerExecRspRq<InsureeRegistrationUpdateAgreementRsp, InsureeRegistrationUpdateAgreementRq>((SExecPlanBase)new SExecPlanSessionNoRqValidation(this, HANDLE_UPDATE_AGREEMENT)) {
    @Override
    protected InsureeRegistrationUpdateAgreementRsp exec(InsureeRegistrationUpdateAgreementRq rq, STLSoap t) throws Exception {
      return InsureeRegistrationHandler2.this._updateAgreement(rq, t);
    }
  };

  public static final String HANDLE_VERIFY_PHONE_NUMBER_CHANGE = "verifyPhoneNumberChange";

  /**
   * Returns the executor stored in _updateAgreementExec.
   */
  public SHandlerExecRspRq<InsureeRegistrationUpdateAgreementRsp, InsureeRegistrationUpdateAgreementRq> getUpdateAgreementExec() {
    return this._updateAgreementExec;
  }

  /**
   * Applies a phone number change confirmed through an emailed artifact. In live mode the artifact
   * is resolved via the phone-change artifact cache and its unique identifier and new phone claims
   * are read. The user with that identifier gets the new phone. phoneNumberChanged is true only
   * when the updated user reports exactly that number. Mock mode uses fixed values but still
   * updates Keycloak. Finally the waiting action is unlocked with the result.
   */
  private InsureeRegistrationVerifyPhoneNumberChangeRsp _verifyPhoneNumberChange(InsureeRegistrationVerifyPhoneNumberChangeRq rq, STLSoap t) throws EhrException {
    t.info("InsureeRegistrationHandler -> ############ verifyPhoneNumberChange ############" + " rq :" + rq);

    InsureeRegistrationEBPCfg config = (InsureeRegistrationEBPCfg)this.getCfg();
    InsureeRegistrationVerifyPhoneNumberChangeRsp rsp = null;

    try {
      String emailArtifactId = rq.getEmailArtifactId();
      t.info("emailArtifactId" + emailArtifactId);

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
          // Uses the phone-change cache, so the id may be a plain artifact or an http URI.
          assertion = this.retrieveSamlArtifactAssertion(config.getSamlArtifactCachePhoneNumberChange(), emailArtifactId, t);
        } finally {
          t.stopActPart();
        }

        // Only the first attribute statement is read, and both claims are mandatory.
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

          // The update request is built from the found user, and only the phone is replaced.
          KeycloakUserRequest kcUserRequestUpdatePhone = KeycloakUserUtil.createKeycloakUserRequest(kcUserResponse);
          kcUserRequestUpdatePhone.setPhone(newPhone);
          KeycloakUserResponse rspUpdatedKeycloakUser = keycloakManagementEbp.updateUser(kcUserRequestUpdatePhone, t);

          String phoneFromUpdatedUser = rspUpdatedKeycloakUser.getPhone();
          // Exact string equality: a number returned in another form, for example with an added
          // space, counts as not changed.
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

        // Mock mode still reads and updates the Keycloak user found under the fixed identifier.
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
      // The action id is the prefix followed directly by the identifier, for example U7 gives
      // ACTION_ID_CHANGE_PHONEU7. It is reached only when every step above succeeded; any failure
      // skips the unlock and throws the generic error.
      String actionId = ACTION_ID_CHANGE_PHONE + uniqueIdentifier;
      t.info("actionId: " + actionId);
      // The first argument is null. The boolean result is handed to the unlock of the action
      // registered under this id.
      AsynchronousActionWaitMap.getInstance().unlock(null, actionId, phoneNumberChanged);

      rsp = new InsureeRegistrationVerifyPhoneNumberChangeRsp(phoneNumberChanged);
    } catch (Exception e) {
      t.addException(STLLevel.ERROR, new STLException(e));
      throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
    }

    return rsp;
  }

  /**
   * Binds HANDLE_VERIFY_PHONE_NUMBER_CHANGE to a plan and forwards exec to
   * _verifyPhoneNumberChange.
   */
  private SHandlerExecRspRq<InsureeRegistrationVerifyPhoneNumberChangeRsp, InsureeRegistrationVerifyPhoneNumberChangeRq> _verifyPhoneNumberChangeExec = new SHandlerExecRspRq<InsureeRegistrationVerifyPhoneNumberChangeRsp, InsureeRegistrationVerifyPhoneNumberChangeRq>((SExecPlanBase)new SExecPlanSessionNoRqValidation(this, HANDLE_VERIFY_PHONE_NUMBER_CHANGE)) {
    @Override
    protected InsureeRegistrationVerifyPhoneNumberChangeRsp exec(InsureeRegistrationVerifyPhoneNumberChangeRq rq, STLSoap t) throws Exception {
      return InsureeRegistrationHandler2.this._verifyPhoneNumberChange(rq, t);
    }
  };

  public static final String HANDLE_VERIFY_EMAIL_CHANGE = "verifyEmailChange";

  /**
   * Public entry that runs the request through the executor's execBase, and so through its plan,
   * rather than calling the private method directly.
   */
  public InsureeRegistrationVerifyPhoneNumberChangeRsp verifyPhoneNumberChange(InsureeRegistrationVerifyPhoneNumberChangeRq rq, STLSoap t) throws EhrException {
    return (InsureeRegistrationVerifyPhoneNumberChangeRsp)this._verifyPhoneNumberChangeExec.execBase(rq, t);
  }


  /**
   * Applies an email change confirmed through an emailed artifact, with the same structure as the
   * phone change. The artifact comes from the email-change cache, the unique identifier and new
   * email claims are read, and the found user gets the new mail. emailChanged is true only when
   * the updated user reports exactly that address. Mock mode uses fixed values but still updates
   * Keycloak. The result is then passed to the waiting change-email action.
   */
  private InsureeRegistrationVerifyEmailChangeRsp _verifyEmailChange(InsureeRegistrationVerifyEmailChangeRq rq, STLSoap t)
      throws EhrException
  {
    t.info("InsureeRegistrationHandler -> ############ verifyEmailChange ############ rq :" + rq);
    InsureeRegistrationEBPCfg config = getCfg();
    InsureeRegistrationVerifyEmailChangeRsp rsp = null;

    try
    {
      //Check params
      String emailArtifactId = rq.getEmailArtifactId();
      t.info("emailArtifactId" + emailArtifactId);
      if (emailArtifactId == null || emailArtifactId.trim().isEmpty())
      {
        throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given EmailArtifactId is NULL or EMPTY!");
      }

      //Retrieve assertion
      String uniqueIdentifier;
      boolean emailChanged = false;
      boolean useMock = config.isUseMock();
      t.info("useMock: " + useMock);
      if (!useMock)
      {
        t.startPart(this.getClass(), "Retrieve Email Artifact");
        Assertion assertion = null;
        try
        {
          // Uses the email-change cache, so the id may be a plain artifact or an http URI.
          assertion = retrieveSamlArtifactAssertion(config.getSamlArtifactCacheEmailChange(), emailArtifactId, t);
        }
        finally
        {
          t.stopActPart();
        }

        // Only the first attribute statement is read, and both claims below are mandatory.
        List<Attribute> attributes = assertion.getAttributeStatements().get(0).getAttributes();

        //Extract from assertion
        uniqueIdentifier = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.UNIQUE_IDENTIFIER.attributeName);

        t.info("uniqueIdentifier: " + uniqueIdentifier);

        String newEmail = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.NEW_EMAIL.attributeName);

        t.info("newEmail: " + t.sensitiveData(newEmail));

        // Change the email address of the keycloak user.
        t.startPart(this.getClass(), "updateUser");
        try
        {
          KeycloakManagementEBPAccess keycloakManagementEbp =
              (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");

          // Look up the user by its unique identifier, set the new email address and
          // send an updateUser request to keycloak.

          KeycloakUserRequest kcUserRequestUserForUniqueIdentifier = new KeycloakUserRequest();
          kcUserRequestUserForUniqueIdentifier.setUniqueIdentifier(uniqueIdentifier);

          t.info("Try to get keycoak user with uniqueIdentifier: " + kcUserRequestUserForUniqueIdentifier.getUniqueIdentifier());
          KeycloakUserResponse kcUserResponse =
              keycloakManagementEbp.getUserForUniqueIdentifier(kcUserRequestUserForUniqueIdentifier, t);

          t.info("Found keycoak user with uniqueIdentifier: " + kcUserResponse.getUniqueIdentifier());

          KeycloakUserRequest kcUserRequestUpdateMail = KeycloakUserUtil.createKeycloakUserRequest(kcUserResponse);
          kcUserRequestUpdateMail.setMail(newEmail);

          KeycloakUserResponse rspUpdatedKeycloakUser = keycloakManagementEbp.updateUser(kcUserRequestUpdateMail, t);

          String emailFromUpdatedUser = rspUpdatedKeycloakUser.getMail();

          // Exact string equality, so a case difference in the returned address counts as not
          // changed.
          if (emailFromUpdatedUser != null && !emailFromUpdatedUser.isEmpty() && emailFromUpdatedUser.equals(newEmail))
          {
            emailChanged = true;
          }
          else
          {
            emailChanged = false;
          }

        }
        finally
        {
          t.stopActPart();
        }
      }
      else
      {
        // Mock mode: the identifier and address are fixed, but the Keycloak user under that
        // identifier is still read and updated.
        uniqueIdentifier = "1357908642";

        t.info("uniqueIdentifier: " + uniqueIdentifier);

        String newEmail = "mock.user@mail.example";

        t.info("newEmail: " + t.sensitiveData(newEmail));

        // Change the email address of the keycloak user.
        t.startPart(this.getClass(), "updateUser");
        try
        {
          KeycloakManagementEBPAccess keycloakManagementEbp =
              (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");

          // Look up the user by its unique identifier, set the new email address and
          // send an updateUser request to keycloak.

          KeycloakUserRequest kcUserRequestUserForUniqueIdentifier = new KeycloakUserRequest();
          kcUserRequestUserForUniqueIdentifier.setUniqueIdentifier(uniqueIdentifier);

          t.info("Try to get keycoak user with uniqueIdentifier: " + kcUserRequestUserForUniqueIdentifier.getUniqueIdentifier());
          KeycloakUserResponse kcUserResponse =
              keycloakManagementEbp.getUserForUniqueIdentifier(kcUserRequestUserForUniqueIdentifier, t);

          t.info("Found keycoak user with uniqueIdentifier: " + kcUserResponse.getUniqueIdentifier());

          KeycloakUserRequest kcUserRequestUpdateMail = KeycloakUserUtil.createKeycloakUserRequest(kcUserResponse);
          kcUserRequestUpdateMail.setMail(newEmail);

          KeycloakUserResponse rspUpdatedKeycloakUser = keycloakManagementEbp.updateUser(kcUserRequestUpdateMail, t);

          String emailFromUpdatedUser = rspUpdatedKeycloakUser.getMail();

          if (emailFromUpdatedUser != null && !emailFromUpdatedUser.isEmpty() && emailFromUpdatedUser.equals(newEmail))
          {
            emailChanged = true;
          }
          else
          {
            emailChanged = false;
          }

        }
        finally
        {
          t.stopActPart();
        }
      }


      // Unlock the waiting change-email action with the result
      String actionId = "ACTION_ID_CHANGE_EMAIL" + uniqueIdentifier;
      // The action id is the prefix followed directly by the identifier, for example U7 gives
      // ACTION_ID_CHANGE_EMAILU7. The unlock runs only when no step above threw.
      t.info("actionId: " + actionId);
      AsynchronousActionWaitMap.getInstance().unlock(null, actionId, emailChanged);


      rsp = new InsureeRegistrationVerifyEmailChangeRsp(emailChanged);
    }
    catch (Exception e)
    {
      t.addException(STLLevel.ERROR, new STLException(e));
      throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
    }
    return rsp;
  }

  /**
   * Forwards exec to _verifyEmailChange under the literal name verifyEmailChange.
   */
  private SHandlerExecRspRq<InsureeRegistrationVerifyEmailChangeRsp, InsureeRegistrationVerifyEmailChangeRq> _verifyEmailChangeExec =
      new SHandlerExecRspRq<InsureeRegistrationVerifyEmailChangeRsp, InsureeRegistrationVerifyEmailChangeRq>(new SExecPlanSessionNoRqValidation(
          this, "verifyEmailChange"))
      {
        @Override
        protected InsureeRegistrationVerifyEmailChangeRsp exec(InsureeRegistrationVerifyEmailChangeRq r, STLSoap t)
            throws Exception
        {
          return _verifyEmailChange(r, t);
        }
      };

  /**
   * Public entry that runs the request through execBase of the executor, and so through its plan.
   */
  public InsureeRegistrationVerifyEmailChangeRsp verifyEmailChange(InsureeRegistrationVerifyEmailChangeRq rq, STLSoap t)
      throws EhrException
  {
    return _verifyEmailChangeExec.execBase(rq, t);
  }

  /**
   * Updates the relevant information of an identification entry with the given new values
   *
   * @param entryToUpdate (Current entry)
   * @param newValidUntil (New value)
   * @param newTimeInMillis (New value)
   * @param newStatus (New value)
   * @return
   */
  protected String updateIdentificationEntry(String entryToUpdate, String newStatus, long newTimeInMillis,
      String newValidUntil)
  {
    // Entries are semicolon-separated. Field 0 is kept as is; fields 1 to 3 hold validUntil, the
    // time in milliseconds and the status. A field is replaced only when its new value is set,
    // meaning a non-empty string or a time above 0. Example: r;v;10;started with validUntil V2,
    // time 20 and a null status gives r;V2;20;started.
    if (entryToUpdate != null)
    {
      String[] entryParts = entryToUpdate.split(";");

      if (entryParts.length >= 2)
      {
        // Update validUntil
        if (newValidUntil != null && !newValidUntil.isEmpty())
        {
          entryParts[1] = newValidUntil;
        }
      }

      if (entryParts.length >= 3)
      {
        // Update timeInMillis
        if (newTimeInMillis > 0L)
        {
          entryParts[2] = newTimeInMillis + "";
        }
      }

      if (entryParts.length >= 4)
      {
        // Update status
        if (newStatus != null && !newStatus.isEmpty())
        {
          entryParts[3] = newStatus;
        }
      }

      // Rebuilds exactly four fields, so any fields after the fourth are dropped.
      return entryParts[0] + ";" + entryParts[1] + ";" + entryParts[2] + ";" + entryParts[3];
    }

    // A null entry is returned as null.
    return entryToUpdate;
  }

  /**
   * Encrypts in a single doFinal with a Cipher for the given transformation. With RSA, the data
   * must fit in one block of the key size.
   */
  protected byte[] encrypt(byte[] dataToEncrypt, Key publicKey, String algorithm)
      throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException
  {
    Cipher cipher = Cipher.getInstance(algorithm);
    cipher.init(Cipher.ENCRYPT_MODE, publicKey);

    byte[] encryptedData = cipher.doFinal(dataToEncrypt);

    return encryptedData;
  }

  /**
   * Counterpart of encrypt: one doFinal in DECRYPT_MODE. prepareVideoIdent calls it with RSA and
   * the private key of its per-call key pair.
   */
  protected byte[] decrypt(byte[] encryptedData, Key privateKey, String algorithm)
      throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, UnsupportedEncodingException
  {
    Cipher cipher = Cipher.getInstance(algorithm);
    cipher.init(Cipher.DECRYPT_MODE, privateKey);

    byte[] decryptedData = cipher.doFinal(encryptedData);

    return decryptedData;
  }

  /**
   * The key size is fixed at 2048 bits for whatever algorithm is named. An unknown name throws
   * NoSuchAlgorithmException.
   */
  protected KeyPair generateKeyPair(String algorithm)
      throws NoSuchAlgorithmException
  {
    KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance(algorithm);
    keyGenerator.initialize(2048);

    KeyPair keyPair = keyGenerator.genKeyPair();

    return keyPair;
  }

  /**
   * Very simple HMAC hashing method, only throws encryption related exceptions
   *
   * @param contentToHash
   * @param key
   * @return
   * @throws NoSuchAlgorithmException
   * @throws InvalidKeyException
   */
  protected byte[] createHashHMAC(byte[] contentToHash, byte[] key)
      throws NoSuchAlgorithmException, InvalidKeyException
  {
    // HMAC-SHA256 yields 32 bytes whatever the key length. A new Mac instance per call keeps calls
    // independent.
    String algorithm = "HmacSHA256";
    SecretKeySpec signingKey = new SecretKeySpec(key, algorithm);
    Mac mac = Mac.getInstance(algorithm);
    mac.init(signingKey);
    mac.update(contentToHash);

    byte[] hmacHashBytes = mac.doFinal();

    return hmacHashBytes;
  }

  public static final String HANDLE_LOAD_CLIENT_CONFIG_SMART_ONBOARDING = "loadClientConfigSmartOnboarding";

  private InsureeRegistrationLoadClientConfigSmartOnboardingRsp _loadClientConfigSmartOnboarding(
      InsureeRegistrationLoadClientConfigSmartOnboardingRq rq, STLSoap t)
      throws EhrException
  {
    // Builds the smart-onboarding client config: the common fields, the KVNR validation flag, the
    // legal age and six validation infos. Those cover gender, KVNR, birthdate, given and family
    // name and mobile phone, each converted as in the registration config when present. Failures
    // become a CONFIG EhrException.
    t.info("InsureeRegistrationHandler -> ############ loadClientConfigSmartOnboarding ############ rq :" + rq);
    InsureeRegistrationEBPCfg config = getCfg();

    InsureeRegistrationClientConfigSmartOnboarding clientConfig = new InsureeRegistrationClientConfigSmartOnboarding();

    String languageCode = rq.getLanguageCode();
    t.info("languageCode: " + languageCode);

    try
    {
      // Not SmartOnboarding specific
      populateClientConfig(rq, config, clientConfig, t);

      // SmartOnboarding specific
      clientConfig.setValidateKvnr(config.isValidateKvnr());
      clientConfig.setLegalAge(config.getLegalAge());
      if (config.getValidationInfoGender() != null)
      {
        clientConfig.setValidationInfoGender((StringValidationInfo) CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(
            config.getValidationInfoGender()));
      }
      if (config.getValidationInfoKvnr() != null)
      {
        clientConfig.setValidationInfoKvnr((StringValidationInfo) CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(
            config.getValidationInfoKvnr()));
      }
      if (config.getValidationInfoBirthdate() != null)
      {
        clientConfig.setValidationInfoBirthdate((StringValidationInfo) CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(
            config.getValidationInfoBirthdate()));
      }
      if (config.getValidationInfoGivenName() != null)
      {
        clientConfig.setValidationInfoGivenName((StringValidationInfo) CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(
            config.getValidationInfoGivenName()));
      }
      if (config.getValidationInfoFamilyName() != null)
      {
        clientConfig.setValidationInfoFamilyName((StringValidationInfo) CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(
            config.getValidationInfoFamilyName()));
      }
      if (config.getValidationInfoMobilePhone() != null)
      {
        clientConfig.setValidationInfoMobilePhone((StringValidationInfo) CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(
            config.getValidationInfoMobilePhone()));
      }
    }
    catch (Exception e)
    {
      t.addException(STLLevel.ERROR, new STLException(e));
      throw new EhrException(EhrExceptionCode.CONFIG, "There was a problem loading the config");
    }

    InsureeRegistrationLoadClientConfigSmartOnboardingRsp rsp = new InsureeRegistrationLoadClientConfigSmartOnboardingRsp(
        clientConfig);

    return rsp;
  }

  /**
   * Forwards exec to _loadClientConfigSmartOnboarding under the literal name
   * loadClientConfigSmartOnboarding.
   */
  private SHandlerExecRspRq<InsureeRegistrationLoadClientConfigSmartOnboardingRsp, InsureeRegistrationLoadClientConfigSmartOnboardingRq> _loadClientConfigSmartOnboardingExec =
      new SHandlerExecRspRq<InsureeRegistrationLoadClientConfigSmartOnboardingRsp, InsureeRegistrationLoadClientConfigSmartOnboardingRq>(new SExecPlanSessionNoRqValidation(
          this, "loadClientConfigSmartOnboarding"))
      {
        @Override
        protected InsureeRegistrationLoadClientConfigSmartOnboardingRsp exec(InsureeRegistrationLoadClientConfigSmartOnboardingRq r, STLSoap t)
            throws Exception
        {
          return _loadClientConfigSmartOnboarding(r, t);
        }
      };

  /**
   * Public entry that runs through execBase of the executor.
   */
  public InsureeRegistrationLoadClientConfigSmartOnboardingRsp loadClientConfigSmartOnboarding(
      InsureeRegistrationLoadClientConfigSmartOnboardingRq rq, STLSoap t)
      throws EhrException
  {
    return _loadClientConfigSmartOnboardingExec.execBase(rq, t);
  }

  public static final String HANDLE_QUERY_SMART_ONBOARDING_DATA = "querySmartOnboardingData";


	//**********************************************************************************************************************
    //public
    //**********************************************************************************************************************
    /**
     * Parse the data of the given artifactId for SmartOnboarding. The KVNR of the response is filled with the
     * pid extracted from the patient id of the artifact.
     */
    private SHandlerExecRspRq<InsureeRegistrationQuerySmartOnboardingDataRsp, InsureeRegistrationQuerySmartOnboardingDataRq> _querySmartOnboardingDataExec = new SHandlerExecRspRq<InsureeRegistrationQuerySmartOnboardingDataRsp, InsureeRegistrationQuerySmartOnboardingDataRq>(new SExecPlanSessionNoRqValidation(this, "querySmartOnboardingData")) {
        // Forwards exec to _querySmartOnboardingData.
        @Override
        protected InsureeRegistrationQuerySmartOnboardingDataRsp exec(InsureeRegistrationQuerySmartOnboardingDataRq rq, STLSoap t) throws Exception {
            return _querySmartOnboardingData(rq, t);
        };
    };
    /**
     * Public entry that runs through execBase of the executor.
     */
    public InsureeRegistrationQuerySmartOnboardingDataRsp querySmartOnboardingData(InsureeRegistrationQuerySmartOnboardingDataRq rq, STLSoap t) throws EhrException {
        return _querySmartOnboardingDataExec.execBase(rq, t);
    }

    /**
     * Reads the consent-request artifact for smart onboarding and returns the patient data plus
     * the consent use cases it asks for. Live mode resolves the artifact and reads patient id,
     * birthdate, names, phone and scenario list as mandatory claims, and the organisation id as
     * optional. Mock mode reads the same values from the cache config's code items. The KVNR in
     * the response is the pid part of the patient id.
     */
    private InsureeRegistrationQuerySmartOnboardingDataRsp _querySmartOnboardingData(    InsureeRegistrationQuerySmartOnboardingDataRq rq,
                                                                                        STLSoap t)
        throws EhrException
    {
        t.info("InsureeRegistrationHandler -> ############ loadClientConfigSmartOnboarding ############ rq :" + rq);

        InsureeRegistrationQuerySmartOnboardingDataRsp rsp = new InsureeRegistrationQuerySmartOnboardingDataRsp();

        try {
            InsureeRegistrationEBPCfg config = getCfg();

            SamlArtifactCache configSamlArtifactCacheSmartOnboardingConsentRequest = config.getSamlArtifactCacheSmartOnboardingConsentRequest();
            // Checked first, so a missing cache config fails before the artifact id is looked at.
            // Like every failure here, it ends as the generic PLUGIN_EXECUTE error.
            if(configSamlArtifactCacheSmartOnboardingConsentRequest == null) {
                throw new EhrException(EhrExceptionCode.CONFIG, "No SamlArtifactCache config for SmartOnboarding available!");
            }

            String artifactId = rq.getArtifactId();
            t.info("artifactId: " + artifactId);

            if(artifactId == null || artifactId.trim().isEmpty()) {
                throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given ArtifactId is NULL or EMPTY!");
            }

            // The part opened here is closed in the finally of whichever branch runs below, so
            // each branch must keep its own stopActPart.
            t.startPart(this.getClass(), "Retrieve SmartOnboarding Artifact");

            // The artifact cache has its own mock flag, separate from the handler's isUseMock().
            boolean samlArtifactCacheSmartOnboardingConsentRequestUseMock = configSamlArtifactCacheSmartOnboardingConsentRequest.isUseMock();
            t.info("samlArtifactCacheSmartOnboardingConsentRequestUseMock" + samlArtifactCacheSmartOnboardingConsentRequestUseMock);

            String patientId = null;
            String patId = null;
            String domainId = null;
            String birthdate = null;
            String givenName = null;
            String familyName = null;
            String mobilePhone = null;

            String organisationId = null;
            String requestedUseCases = null;

            if(!samlArtifactCacheSmartOnboardingConsentRequestUseMock) {
                Assertion assertion = null;
                try {
                    assertion = retrieveSamlArtifactAssertion(configSamlArtifactCacheSmartOnboardingConsentRequest, artifactId, t);
                } finally {
                    t.stopActPart();
                }

                List<Attribute> attributes = assertion.getAttributeStatements().get(0).getAttributes();

                patientId = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.PATIENT_ID.attributeName);
                birthdate = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.BIRTH_DATE.attributeName);
                givenName = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.FIRST_NAME.attributeName);
                familyName = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.LAST_NAME.attributeName);
                // The organisation id is read as optional through SamlArtifactClientUtil, so an
                // artifact without it still works; decideSmartOnboarding reads the same claim as
                // mandatory.
                organisationId = SamlArtifactClientUtil.getAndExtractAttributeStatementValue(attributes, ArtifactClaim.ORGANIZATION_ID.attributeName, false);
                mobilePhone = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.MOBILE_PHONE.attributeName);

                requestedUseCases = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.REQUEST_SCENARIO_LIST.attributeName);
            } else {
                try {
                    // The five mandatory mock values use getCINotNull; the two optional ones use
                    // getCI with a null check.
                    patientId = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataPatientId").getValue();
                    birthdate = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataBirthdate").getValue();
                    givenName = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataGivenName").getValue();
                    familyName = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataFamilyName").getValue();
                    mobilePhone = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataMobilePhone").getValue();

                    CodeItem mockCodeItemOrganisationId = configSamlArtifactCacheSmartOnboardingConsentRequest.getCI("mockDataOrganisationId");
                    if(mockCodeItemOrganisationId != null) {
                        organisationId = mockCodeItemOrganisationId.getValue();
                    }

                    CodeItem mockCodeItemRequestedUseCases = configSamlArtifactCacheSmartOnboardingConsentRequest.getCI("mockDataRequestedUseCases");
                    if(mockCodeItemRequestedUseCases != null) {
                        requestedUseCases = mockCodeItemRequestedUseCases.getValue();
                    }
                } finally {
                    t.stopActPart();
                }
            }

            t.info("patientId: " + patientId);
            // pid and domain are split out of the patient id by SamlArtifactClientUtil, and only
            // the pid reaches the response.
            patId = SamlArtifactClientUtil.extractPidFromPatientId(patientId);
            t.info("patId: " + patId);

            domainId = SamlArtifactClientUtil.extractDomainFromPatientId(patientId);
            t.info("domainId: " + domainId);
            t.info("birthdate: " + birthdate);
            t.info("givenName: " + givenName);
            t.info("familyName: " + familyName);
            t.info("organisationId: " + organisationId);
            t.info("mobilePhone: " + t.sensitiveData(mobilePhone));

            t.info("requestedUseCases: " + requestedUseCases);

            List<String> requestedUseCasesIds = null;
            List<ConsentUseCase> foundConsentUseCases = null;
            // The scenario list text is split by SamlArtifactClientUtil. A null or empty list
            // skips the use-case lookup and leaves the requested use cases null in the response.
            requestedUseCasesIds = SamlArtifactClientUtil.convertDelimitedStringToList(requestedUseCases);
            if(requestedUseCasesIds != null && !requestedUseCasesIds.isEmpty()) {
                t.startPart(this.getClass(), "getUseCases");
                try {
                    ConsentManagementEBPAccess consentManagementEbp = (ConsentManagementEBPAccess)getSession().getPluginAccess("ConsentManagementEBP");
    
                    GetConsentUseCasesRq rqGetConsentUseCases = new GetConsentUseCasesRq();
                    // The requested ids serve as the filter of the consent use case query.
                    rqGetConsentUseCases.setFilter(requestedUseCasesIds);
    
                    GetConsentUseCasesRsp rspGetConsentUseCases = consentManagementEbp.getFilteredConsentUseCases(rqGetConsentUseCases);
                    foundConsentUseCases = rspGetConsentUseCases.getConsentUseCases();
                } finally {
                    t.stopActPart();
                }
            }

            // setKvnr receives the pid, not the full patient id.
            rsp.setKvnr(patId);
            rsp.setBirthdate(birthdate);
            rsp.setGivenName(givenName);
            rsp.setFamilyName(familyName);
            rsp.setMobilePhone(mobilePhone);

            rsp.setRequestedUseCases(foundConsentUseCases);

            return rsp;

        } catch(Exception e) {
            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
        }
    }

    /**
     * Decide for SmartOnboarding: Updates the given ArtifactIt and Informs the Hanlder to do the Onboarding for this Insuree
     */
    public static final String HANDLE_DECIDE_SMART_ONBOARDING = "decideSmartOnboarding";
    /**
     * Binds HANDLE_DECIDE_SMART_ONBOARDING to a plan and forwards exec to _decideSmartOnboarding.
     */
    private SHandlerExecRspRq<InsureeRegistrationDecideSmartOnboardingRsp, InsureeRegistrationDecideSmartOnboardingRq> _decideSmartOnboardingExec = new SHandlerExecRspRq<InsureeRegistrationDecideSmartOnboardingRsp, InsureeRegistrationDecideSmartOnboardingRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_DECIDE_SMART_ONBOARDING)) {
        @Override
        protected InsureeRegistrationDecideSmartOnboardingRsp exec(InsureeRegistrationDecideSmartOnboardingRq rq, STLSoap t) throws Exception {
            return _decideSmartOnboarding(rq, t);
        };
    };
    /**
     * Public entry that runs through execBase of the executor.
     */
    public InsureeRegistrationDecideSmartOnboardingRsp decideSmartOnboarding(InsureeRegistrationDecideSmartOnboardingRq rq, STLSoap t) throws EhrException {
        return _decideSmartOnboardingExec.execBase(rq, t);
    }

    /**
     * Acts on the insuree's decision. When declined, only a trace line is written and an empty
     * response returned. When accepted, the consent-request artifact is read again with every
     * claim mandatory, organisation id included. updateSmartOnboardingInformation then produces a
     * confirmation artifact with the accepted and declined use cases. Finally a GET goes to the
     * smart-onboarding endpoint with the returned artifact id as URL, and it must answer 200.
     */
    private InsureeRegistrationDecideSmartOnboardingRsp _decideSmartOnboarding( InsureeRegistrationDecideSmartOnboardingRq rq,
                                                                    STLSoap t)
        throws EhrException
    {
        InsureeRegistrationDecideSmartOnboardingRsp rsp = new InsureeRegistrationDecideSmartOnboardingRsp();
        try {
            // Declining skips every config check, so a decline works even when smart onboarding is
            // not configured.
            boolean accepted = rq.isAccepted();
            t.info("accepted: " + accepted);

            if(accepted) {
                InsureeRegistrationEBPCfg config = getCfg();

                SamlArtifactCache configSamlArtifactCacheSmartOnboardingConsentRequest = config.getSamlArtifactCacheSmartOnboardingConsentRequest();
                if(configSamlArtifactCacheSmartOnboardingConsentRequest == null) {
                    throw new EhrException(EhrExceptionCode.CONFIG, "No SamlArtifactCache config for SmartOnboarding available!");
                }

                SamlArtifactCache configSamlArtifactCacheSmartOnboardingConsentConfirmation = config.getSamlArtifactCacheSmartOnboardingConsentConfirmation();
                if(configSamlArtifactCacheSmartOnboardingConsentConfirmation == null) {
                    throw new EhrException(EhrExceptionCode.CONFIG, "No SamlArtifactCache config for SmartOnboardingUpdate available!");
                }

                WSE endpointSmartOnboarding = config.getEndpointSmartOnboarding();
                t.info("endpointSmartOnboarding: " + endpointSmartOnboarding);
                if(endpointSmartOnboarding == null) {
                    throw new EhrException(EhrExceptionCode.CONFIG, "No configured SmartOnboarding-Endpoint!");
                }

                // The URL is only checked for presence here; the request below is built from the
                // endpoint and the artifact id.
                String endpointSmartOnboardingUrl = endpointSmartOnboarding.url();
                t.info("endpointSmartOnboardingUrl: " + endpointSmartOnboardingUrl);
                if(endpointSmartOnboardingUrl == null || endpointSmartOnboardingUrl.trim().isEmpty()) {
                    throw new EhrException(EhrExceptionCode.CONFIG, "No configured SmartOnboarding-Endpoint-URL!");
                }

                String artifactIdToRetrieve = rq.getArtifactId();
                t.info("artifactIdToRetrieve" + artifactIdToRetrieve);

                if(artifactIdToRetrieve == null || artifactIdToRetrieve.trim().isEmpty()) {
                    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given ArtifactId is NULL or EMPTY!");
                }

                String patientId = null;
                String birthdate = null;
                String givenName = null;
                String familyName = null;
                String mobilePhone = null;

                String organisationId = null;
                String requestedUseCases = null;

                // Unlike querySmartOnboardingData, the trace part opens before the mock check and
                // one shared finally closes it.
                t.startPart(this.getClass(), "Retrieve SmartOnboarding Artifact");
                boolean samlArtifactCacheSmartOnboardingConsentRequestUseMock = configSamlArtifactCacheSmartOnboardingConsentRequest.isUseMock();
                t.info("samlArtifactCacheSmartOnboardingConsentRequestUseMock" + samlArtifactCacheSmartOnboardingConsentRequestUseMock);
                try {
                    if(!samlArtifactCacheSmartOnboardingConsentRequestUseMock) {
                        Assertion assertion = null;
                        assertion = retrieveSamlArtifactAssertion(configSamlArtifactCacheSmartOnboardingConsentRequest, artifactIdToRetrieve, t);

                        List<Attribute> attributes = assertion.getAttributeStatements().get(0).getAttributes();

                        patientId = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.PATIENT_ID.attributeName);
                        birthdate = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.BIRTH_DATE.attributeName);
                        givenName = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.FIRST_NAME.attributeName);
                        familyName = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.LAST_NAME.attributeName);
                        mobilePhone = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.MOBILE_PHONE.attributeName);

                        // Mandatory here, unlike in querySmartOnboardingData.
                        organisationId = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.ORGANIZATION_ID.attributeName);

                        requestedUseCases = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.REQUEST_SCENARIO_LIST.attributeName);
                    } else {
                        patientId = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataPatientId").getValue();
                        birthdate = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataBirthdate").getValue();
                        givenName = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataGivenName").getValue();
                        familyName = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataFamilyName").getValue();
                        mobilePhone = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataMobilePhone").getValue();

                        CodeItem mockCodeItemOrganisationId = configSamlArtifactCacheSmartOnboardingConsentRequest.getCI("mockDataOrganisationId");
                        if(mockCodeItemOrganisationId != null) {
                            organisationId = mockCodeItemOrganisationId.getValue();
                        }

                        CodeItem mockCodeItemRequestedUseCases = configSamlArtifactCacheSmartOnboardingConsentRequest.getCI("mockDataRequestedUseCases");
                        if(mockCodeItemRequestedUseCases != null) {
                            requestedUseCases = mockCodeItemRequestedUseCases.getValue();
                        }
                    }
                } finally {
                    t.stopActPart();
                }
                t.info("patientId: " + patientId);
                t.info("birthdate: " + birthdate);
                t.info("givenName: " + givenName);
                t.info("familyName: " + familyName);
                t.info("mobilePhone: " + t.sensitiveData(mobilePhone));

                t.info("organisationId: " + organisationId);
                t.info("requestedUseCases: " + requestedUseCases);

                t.startPart(this.getClass(), "Update SmartOnboarding Artifact");
                // The confirmation step has its own mock flag. In mock mode the updated artifact
                // id is read from the mockDataArtifactId code item.
                boolean samlArtifactCacheSmartOnboardingUseMockConsentConfirmation = configSamlArtifactCacheSmartOnboardingConsentConfirmation.isUseMock();
                t.info("samlArtifactCacheSmartOnboardingUseMockConsentConfirmation" + samlArtifactCacheSmartOnboardingUseMockConsentConfirmation);

                String artifactIdUpdated = null;

                try {
                    if(!samlArtifactCacheSmartOnboardingUseMockConsentConfirmation) {

                        artifactIdUpdated = updateSmartOnboardingInformation(   configSamlArtifactCacheSmartOnboardingConsentConfirmation,
                                                                                artifactIdToRetrieve,
                                                                                patientId,
                                                                                birthdate,
                                                                                familyName,
                                                                                givenName,
                                                                                mobilePhone,
                                                                                organisationId,
                                                                                rq.getUseCasesAccepted(),
                                                                                rq.getUseCasesDeclined(),
                                                                                t);
                    } else {
                        artifactIdUpdated = configSamlArtifactCacheSmartOnboardingConsentConfirmation.getCINotNull("mockDataArtifactId").getValue();
                    }
                } finally {
                    t.stopActPart();
                }

                t.startPart(this.getClass(), "Inform handler to do the onboarding");
                try {
                    // The updated artifact id itself serves as the URL, handed to WSEWrapped
                    // together with the configured endpoint.
                    String endpointUrlFinal = artifactIdUpdated;

                    t.info("Created URL: " + endpointUrlFinal);

                    WSE wseWrapped = new WSEWrapped(endpointSmartOnboarding, endpointUrlFinal);
                    t.info("Final endpoint URL: " + wseWrapped.url());

                    SusiHttpClient httpClient = new SusiHttpClient(wseWrapped, t, "SmartOnboardingHandler", null, true);
                    HttpURLConnection uc = httpClient.connect(SusiHttpClient.HttpMethod.GET);

                    // A GET without a body; process(null) sends it, and the status must be 200 OK,
                    // otherwise the call fails with the generic error.
                    httpClient.process(null);

                    int responseCode = uc.getResponseCode();
                    t.info("responseCode: " + responseCode);
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        throw new Exception("HTTP status :" + uc.getResponseCode()
                                  + " / " + uc.getResponseMessage());
                    }
                } finally {
                    t.stopActPart();
                }
            } else {
                // Patient declined
                t.info("Patient declined!");
            }
            return rsp;

        } catch(Exception e) {
            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
        }
    }

    /**
     * Builds the confirmation claims and has SamlArtifactClientUtil update the artifact with the
     * given id, returning the id that update yields. The claims are purpose CONSENTREQUEST,
     * patient id, birthdate, names, phone, organisation id and the accepted and declined scenario
     * lists.
     */
    protected String updateSmartOnboardingInformation(  SamlArtifactCache config,
                                                        String artifactId,
                                                        String patientId,
                                                        String birthdate,
                                                        String familyName,
                                                        String givenName,
                                                        String mobilePhoneNumber,
                                                        String organisationId,
                                                        List<String> requestedUseCasesAccepted,
                                                        List<String> requestedUseCasesDeclined,
                                                        STLSoap t)
        throws Exception
    {
        List<ClaimTypeContent> claimsContent = new ArrayList<>();

        claimsContent.add(ArtifactClaim.PURPOSE_OF_USE.createClaim(ArtifactPurposeOfUse.CONSENTREQUEST.name()));

        claimsContent.add(ArtifactClaim.PATIENT_ID.createClaim(patientId));
        claimsContent.add(ArtifactClaim.BIRTH_DATE.createClaim(birthdate));

        claimsContent.add(ArtifactClaim.FIRST_NAME.createClaim(givenName));
        claimsContent.add(ArtifactClaim.LAST_NAME.createClaim(familyName));

        claimsContent.add(ArtifactClaim.MOBILE_PHONE.createClaim(mobilePhoneNumber));
        claimsContent.add(ArtifactClaim.ORGANIZATION_ID.createClaim(organisationId));

        String requestedUseCasesAcceptedAsString = getUseCasesAsString(requestedUseCasesAccepted);
        // getUseCasesAsString never returns null, so both list claims are always added, with the
        // text none when a list is null or empty.
        if(requestedUseCasesAcceptedAsString != null) {
            claimsContent.add(ArtifactClaim.CONSENTED_SCENARIO_LIST.createClaim(requestedUseCasesAcceptedAsString));
        }
        String requestedUseCasesDeclinedAsString = getUseCasesAsString(requestedUseCasesDeclined);
        if(requestedUseCasesDeclinedAsString != null) {
            claimsContent.add(ArtifactClaim.DECLINED_SCENARIO_LIST.createClaim(requestedUseCasesDeclinedAsString));
        }

        // The update goes through SamlArtifactClientUtil with the cache config, the claim list and
        // the original artifact id.
        String artifact = SamlArtifactClientUtil.updateSamlArtifactAssertion(   config,
                                                                                claimsContent,
                                                                                artifactId,
                                                                                t);
        t.info("ArtifactId: " + artifact);
        return artifact;
    }

    /**
     * Joins the ids with commas and no spaces: [A, B] gives A,B, and [A] gives A. A null or empty
     * list gives the text none. A null element is appended as the text null by StringBuilder.
     */
    protected String getUseCasesAsString(List<String> useCases) {
        String useCasesAsString = "none";
        if(useCases != null && !useCases.isEmpty()) {
            StringBuilder stringBuilderRequestedUseCases = new StringBuilder();
            for(String currentRequestedUseCase : useCases) {
                if(stringBuilderRequestedUseCases.length() > 0) {
                    stringBuilderRequestedUseCases.append(",");
                }
                stringBuilderRequestedUseCases.append(currentRequestedUseCase);

                useCasesAsString = stringBuilderRequestedUseCases.toString();
            }
        }
        return useCasesAsString;
    }
}
