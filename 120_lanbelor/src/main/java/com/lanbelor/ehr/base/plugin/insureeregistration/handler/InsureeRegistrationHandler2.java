package com.lanbelor.ehr.base.plugin.insureeregistration.handler;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.InsureeRegistrationEBPCfg;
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
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigRq;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.pdqconsumer.user.PdqUser;
import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.ldap.user.exception.WrongUserException;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Handler for the insuree registration checks: username, email and mobile phone availability, KVNR
 * plus birthdate availability, and whether a KVNR plus birthdate identifies exactly one patient.
 * Each check is exposed through an exec object bound to its handle name.
 */
public class InsureeRegistrationHandler2 extends EhrBasePluginHandler<InsureeRegistrationEBPCfg> {

    public static final String HANDLER_NAME = "InsureeRegistrationHandler";

    protected static final String URL_PARAMETER_SMS = "SMS";
    protected static final String URL_PARAMETER_RECEIVER = "RECEIVER";
    protected static final String URL_PARAMETER_ORIGINATOR = "ORIGINATOR";

    @Override
    protected String getHandlerName() {
        return HANDLER_NAME;
    }

    // ###################################################################################
    // checkUsername
    // ###################################################################################
    public static final String HANDLE_CHECK_USERNAME = "checkUsername";

    /**
     * Reports whether the username is still free. It is true only when the Keycloak lookup by uid
     * ends in WrongUserException, or when mock mode returns its configured value.
     */
    private InsureeRegistrationCheckUsernameRsp _checkUsername(InsureeRegistrationCheckUsernameRq rq, STLSoap t) throws EhrException
    {
        t.info(HANDLER_NAME + " -> ############ " + HANDLE_CHECK_USERNAME + " ############ rq :" + rq);

        final InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationCheckUsernameRsp rsp = null;

        try {

            final String username = applyDataValidator(rq.getUsername(), config.getValidationInfoUsername(), t);
            t.info("username" + username);

            boolean usernameAvailable = false;
            final boolean useMock = config.isUseMock();
            t.info("useMock: " + useMock);
            if(!useMock)
            {
                t.startPart(this.getClass(), "getUserForUid");
                try {
                    final KeycloakManagementEBPAccess keycloakManagementEbp =
                            (KeycloakManagementEBPAccess)getSession().getPluginAccess("KeycloakManagementEBP");

                    final KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
                    rqKeycloakUser.setUid(username);

                    KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForUid(rqKeycloakUser, t);
                    // A found user leaves the flag false. A null response or a blank uid also
                    // leaves it false. The only way this check returns true without the mock is
                    // the WrongUserException branch below.
                    if (rspKeycloakUser != null && rspKeycloakUser.getUid() != null
                            && !rspKeycloakUser.getUid().trim().isEmpty()) {
                        usernameAvailable = false;
                    }
                } catch (EhrException e) {

                    // The class name is compared as a string because the original exception type
                    // is only known by name here. Renaming or moving WrongUserException would
                    // silently stop this branch from matching, and every lookup for an unknown
                    // user would then fail instead of reporting "available".
                    if (WrongUserException.class.getName().equals(e.getOriExceptionType())) {
                        usernameAvailable = true;
                    }
                    else {
                        // Any other lookup failure propagates and is turned into the generic
                        // PLUGIN_EXECUTE error by the outer catch.
                        throw e;
                    }
                }
                finally {
                    // Closes the trace part opened by startPart on every path, including rethrown
                    // errors, so trace parts stay paired.
                    t.stopActPart();
                }
            }
            else
            {
                // In mock mode Keycloak is never contacted. The one second pause runs before the
                // configured value is returned. An interrupt during the sleep ends up in the outer
                // catch as PLUGIN_EXECUTE.
                Thread.sleep(1000);

                final boolean mockValueToReturn = config.isCheckUsernameReturn();
                t.debug("Configured mock value to return: " + mockValueToReturn);

                usernameAvailable = mockValueToReturn;
            }

            rsp = new InsureeRegistrationCheckUsernameRsp(usernameAvailable);
            return rsp;
        }
        catch(Exception e) {

            // Every failure, including validation errors and rethrown lookup errors, is recorded
            // in the trace with its cause. The caller only sees a generic PLUGIN_EXECUTE exception
            // without details.
            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
        }

    }


    /**
     * Routes the checkUsername handle to _checkUsername. The field is built with this instance, so
     * it belongs to one handler object.
     */
    private SHandlerExecRspRq<InsureeRegistrationCheckUsernameRsp, InsureeRegistrationCheckUsernameRq> _checkUsernameExec =
            new SHandlerExecRspRq<InsureeRegistrationCheckUsernameRsp, InsureeRegistrationCheckUsernameRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_CHECK_USERNAME))
            {
                @Override
                protected InsureeRegistrationCheckUsernameRsp exec(InsureeRegistrationCheckUsernameRq rq, STLSoap t) throws Exception {
                    return _checkUsername(rq, t);
                }
            };

    public SHandlerExecRspRq<InsureeRegistrationCheckUsernameRsp, InsureeRegistrationCheckUsernameRq> getCheckUsernameExec() {
        return _checkUsernameExec;
    }

    // ###################################################################################
    // checkKvnrDob
    // ###################################################################################

    public static final String HANDLE_CHECK_KVNR_DOB = "checkKvnrDob";

    /**
     * Same availability pattern as checkUsername, but the Keycloak lookup uses the KVNR and
     * birthdate pair. True means no account exists yet for that pair.
     */
    private InsureeRegistrationCheckKvnrDobRsp _checkKvnrDob(InsureeRegistrationCheckKvnrDobRq rq, STLSoap t) throws EhrException
    {
        t.info(HANDLER_NAME + " -> ############ " + HANDLE_CHECK_KVNR_DOB + " ############ rq :" + rq);

        final InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationCheckKvnrDobRsp rsp = null;

        try {

            final String kvnr = applyDataValidator(rq.getKvnr(), config.getValidationInfoKvnr(), t);
            t.info("kvnr: " + kvnr);

            // The KVNR is validated before the birthdate is read. An invalid KVNR therefore fails
            // the call before birthdate validation runs.
            validateKvnr(config.isValidateKvnr(), kvnr, t);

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

                    KeycloakUserResponse rspGetUserForKvnrBirthdate = keycloakManagementEbp.getUserForKvnrBirthdate(rqGetUserForKvnrBirthdate, t);
                    // Only the WrongUserException branch below can make the pair available. A
                    // found account, or an empty response, leaves it false.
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
                Thread.sleep(1000);
                final boolean mockValueToReturn = config.isCheckKvnrDobReturn();
                t.debug("Configured mock value to return: " + mockValueToReturn);

                kvnrDobAvailable = mockValueToReturn;
            }

            t.info("kvnrDobAvailable: " + kvnrDobAvailable);
            rsp = new InsureeRegistrationCheckKvnrDobRsp(kvnrDobAvailable);
            return rsp;
        }
        catch(Exception e) {

            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
        }
    }

    private SHandlerExecRspRq<InsureeRegistrationCheckKvnrDobRsp, InsureeRegistrationCheckKvnrDobRq> _checkKvnrDobExec =
        new SHandlerExecRspRq<InsureeRegistrationCheckKvnrDobRsp, InsureeRegistrationCheckKvnrDobRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_CHECK_KVNR_DOB))
    {
        @Override
        protected InsureeRegistrationCheckKvnrDobRsp exec(InsureeRegistrationCheckKvnrDobRq rq, STLSoap t) throws Exception {
            return _checkKvnrDob(rq, t);
        }
    };

    public SHandlerExecRspRq<InsureeRegistrationCheckKvnrDobRsp, InsureeRegistrationCheckKvnrDobRq> getCheckKvnrDobExec() {
        return _checkKvnrDobExec;
    }

    // ###################################################################################
    // checkInsuree
    // ###################################################################################

    public static final String HANDLE_CHECK_INSUREE = "checkInsuree";

    /**
     * Checks the KVNR and birthdate against the patient directory through PDQ, not against
     * Keycloak. True means exactly one patient matched.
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
            // This check has its own mock switch, separate from useMock. It can be mocked while
            // the Keycloak checks stay live, or the other way round.
            boolean useMockCheckInsuree = config.isUseMockCheckInsuree();
            t.info("useMockCheckInsuree: " + useMockCheckInsuree);
            if(!useMockCheckInsuree)
            {
                t.startPart(this.getClass(), "getUserForKvnrBirthdate");

                final Domain domainKvnr = config.getDomainKvnr();
                t.info("Domain from config: " + domainKvnr);
                // These configuration checks run after startPart. Their exceptions still pass
                // through the finally below, and the outer catch reports them as PLUGIN_EXECUTE.
                if(domainKvnr == null)
                {
                    throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No KVNR-Domain configured!");
                }

                final String userOrganisationOidForPdq = config.getUserOrganisationOidForPdq();
                t.info("UserOrganisationOidForPdq from config: " + userOrganisationOidForPdq);
                if(userOrganisationOidForPdq == null)
                {
                    throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No UserOrgiansationOid for PDQ configured!");
                }

                final String pdqConsumerFromConfig = config.getPdqConsumerName();
                t.info("PdqConsumerName from config: " + pdqConsumerFromConfig);

                try {

                    // The search patient carries one PID: the KVNR as patient ID, in the assigning
                    // authority given by the configured KVNR domain. The birthdate is set on the
                    // patient itself.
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
                    // The PDQ query is issued on behalf of the configured organisation OID, not
                    // the session user.
                    final PdqUser pdqUser = new PdqUser(userOrganisationOidForPdq);
                    final EhrPatientRsp rspQueryPatient = pdqConsumerEbp.queryPatientsInternal(rqQueryPatient, pdqUser);
                    // Zero matches, several matches, or a null response all count as not found.
                    // Only a single unambiguous hit returns true.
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
                // The mock pause here is two seconds, unlike the one second used by the other
                // checks.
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

    private SHandlerExecRspRq<InsureeRegistrationCheckInsureeRsp, InsureeRegistrationCheckInsureeRq> _checkInsureeExec =
        new SHandlerExecRspRq<InsureeRegistrationCheckInsureeRsp, InsureeRegistrationCheckInsureeRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_CHECK_INSUREE))
    {
        @Override
        protected InsureeRegistrationCheckInsureeRsp exec(InsureeRegistrationCheckInsureeRq rq, STLSoap t) throws Exception {
            return _checkInsuree(rq, t);
        }
    };
    public SHandlerExecRspRq<InsureeRegistrationCheckInsureeRsp, InsureeRegistrationCheckInsureeRq> getCheckInsureeExec() {
        return _checkInsureeExec;
    }

    // ###################################################################################
    // checkEmail
    // ###################################################################################

    public static final String HANDLE_CHECK_EMAIL = "checkEmail";

    /**
     * Reports whether the email address is not yet used by a Keycloak account. It follows the same
     * rules as checkUsername, but the presence test is on the returned mail field.
     */
    private InsureeRegistrationCheckRsp _checkEmail(InsureeRegistrationCheckEmailRq rq, STLSoap t) throws EhrException
    {
        t.info(HANDLER_NAME + " -> ############ " + HANDLE_CHECK_EMAIL + " ############ rq :" + rq);

        final InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationCheckRsp rsp = null;

        try {
            final String email = applyDataValidator(rq.getEmail(),config.getValidationInfoEmail(), true,  t);
            // The address is logged through sensitiveData. Username, KVNR and birthdate are logged
            // as plain text in their checks.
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

                    KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForEMail(rqKeycloakUser, t);
                    // The response counts as a match only if it carries a non-blank mail.
                    // Availability still comes only from the WrongUserException branch.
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

    private SHandlerExecRspRq<InsureeRegistrationCheckRsp, InsureeRegistrationCheckEmailRq> _checkEmailExec =
        new SHandlerExecRspRq<InsureeRegistrationCheckRsp, InsureeRegistrationCheckEmailRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_CHECK_EMAIL))
    {
        @Override
        protected InsureeRegistrationCheckRsp exec(InsureeRegistrationCheckEmailRq rq, STLSoap t) throws Exception {
            return _checkEmail(rq, t);
        }
    };

    public SHandlerExecRspRq<InsureeRegistrationCheckRsp, InsureeRegistrationCheckEmailRq> getCheckEmailExec() {
        return _checkEmailExec;
    }

    // ###################################################################################
    // checkMobilephone
    // ###################################################################################

    public static final String HANDLE_CHECK_MOBILEPHONE = "checkMobilephone";

    /**
     * Reports whether the mobile phone number is not yet used by a Keycloak account. It follows
     * the same rules as checkEmail, keyed on the phone field.
     */
    private InsureeRegistrationCheckRsp _checkMobilephone(InsureeRegistrationCheckMobilephoneRq rq, STLSoap t) throws EhrException
    {
        t.info(HANDLER_NAME + " -> ############ " + HANDLE_CHECK_MOBILEPHONE + " ############ rq :" + rq);

        final InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationCheckRsp rsp = null;

        try {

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

                    KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForPhone(rqKeycloakUser, t);
                    // A non-blank phone in the response means the number is taken. A missing one
                    // leaves the result false as well.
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
                // Mock mode returns the configured mobile phone value after a one second pause,
                // without any lookup.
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

    private SHandlerExecRspRq<InsureeRegistrationCheckRsp, InsureeRegistrationCheckMobilephoneRq> _checkMobilephoneExec =
        new SHandlerExecRspRq<InsureeRegistrationCheckRsp, InsureeRegistrationCheckMobilephoneRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_CHECK_MOBILEPHONE))
    {
        @Override
        protected InsureeRegistrationCheckRsp exec(InsureeRegistrationCheckMobilephoneRq rq, STLSoap t) throws Exception {
            return _checkMobilephone(rq, t);
        }
    };

    public SHandlerExecRspRq<InsureeRegistrationCheckRsp, InsureeRegistrationCheckMobilephoneRq> getCheckMobilephoneExec() {
        return _checkMobilephoneExec;
    }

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
        final String logLevel = config.getLogLevel();
        t.debug("logLevel: " + logLevel);
        clientConfig.setLogLevel(logLevel);

        final String urlLogin = config.getUrlLogin();
        t.debug("urlLogin: " + urlLogin);
        clientConfig.setUrlLogin(urlLogin);

        final String urlLogout = config.getUrlLogout();
        t.debug("urlLogout: " + urlLogout);
        clientConfig.setUrlLogout(urlLogout);

        final String urlDataPrivacy = config.getUrlLogout();
        t.debug("urlDataPrivacy: " + urlDataPrivacy);
        clientConfig.setUrlDataPrivacy(urlDataPrivacy);

        final String urlTermsOfUse = config.getUrlTermsOfUse();
        t.debug("urlTermsOfUse: " + urlTermsOfUse);
        clientConfig.setUrlTermsOfUse(urlTermsOfUse);
    }
}
