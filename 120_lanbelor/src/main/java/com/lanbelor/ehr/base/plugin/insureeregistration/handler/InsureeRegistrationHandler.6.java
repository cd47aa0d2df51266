package com.lanbelor.ehr.base.plugin.insureeregistration.handler;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.codesystem.util.CodeSystemConfigGwtConverter;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanBase;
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
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationGetUserInfoRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationGetUserInfoRsp;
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
import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import java.util.List;

/**
 * Serves the insuree registration client. It has four config loaders, one per client screen, each
 * built on populateClientConfig, plus logout and the logged-in user's name. Each operation is
 * exposed as an exec object registered under a handle name.
 */
public class InsureeRegistrationHandler extends EhrBasePluginHandler<InsureeRegistrationEBPCfg>
{
    /**
     * Builds the registration screen config. This holds the terms and privacy URLs, KVNR and
     * uniqueness switches, legal age, per-field validation rules and the localized gender codes.
     */
    private InsureeRegistrationLoadClientConfigRegistrationRsp _loadClientConfigRegistration(InsureeRegistrationLoadClientConfigRegistrationRq rq, STLSoap t) throws EhrException
    {
        t.info("InsureeRegistrationHandler -> ############ loadClientConfigRegistration ############ rq :" + rq);
        InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationClientConfigRegistration clientConfig = new InsureeRegistrationClientConfigRegistration();

        // In the registration config the language code is passed to the gender lookup as well as
        // to populateClientConfig.
        String languageCode = rq.getLanguageCode();
        t.info("languageCode: " + languageCode);

        try
        {
            // Common fields are filled first. Any field of the same name set below overrides what
            // populateClientConfig put there, so the order matters.
            populateClientConfig(rq, config, clientConfig, t);
            String urlTermsOfUseRegistration = config.getUrlTermsOfUseRegistration();
            t.debug("urlTermsOfUseRegistration: " + urlTermsOfUseRegistration);
            clientConfig.setUrlTermsOfUse(urlTermsOfUseRegistration);
            String urlDataPrivacyRegistration = config.getUrlDataPrivacyRegistration();
            t.debug("urlDataPrivacyRegistration: " + urlDataPrivacyRegistration);
            clientConfig.setUrlDataPrivacy(urlDataPrivacyRegistration);

            boolean isValidateKvnr = config.isValidateKvnr();
            t.debug("isValidateKvnr: " + isValidateKvnr);
            clientConfig.setValidateKvnr(isValidateKvnr);

            String legalAge = config.getLegalAge();
            t.debug("legalAge: " + legalAge);
            clientConfig.setLegalAge(config.getLegalAge());


            // Each validation rule is copied only when configured. A null leaves the client field
            // unset, and the client then gets no rule for that input. The converter rebuilds the
            // object, and the cast requires it to be a StringValidationInfo. A different type
            // throws ClassCastException, which ends in the CONFIG error.
            if (config.getValidationInfoGender() != null)
            {
              clientConfig.setValidationInfoGender((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoGender()));
            }

            if (config.getValidationInfoKvnr() != null)
            {
              clientConfig.setValidationInfoKvnr((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoKvnr()));
            }

            if (config.getValidationInfoBirthdate() != null)
            {
              clientConfig.setValidationInfoBirthdate((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoBirthdate()));
            }

            if (config.getValidationInfoGivenName() != null)
            {
              clientConfig.setValidationInfoGivenName((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoGivenName()));
            }

            if (config.getValidationInfoFamilyName() != null)
            {
              clientConfig.setValidationInfoFamilyName((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoFamilyName()));
            }

            if (config.getValidationInfoMobilePhone() != null)
            {
              clientConfig.setValidationInfoMobilePhone((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoMobilePhone()));
            }

            if (config.getValidationInfoEmail() != null)
            {
              clientConfig.setValidationInfoEmail((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoEmail()));
            }

            if (config.getValidationInfoSecurityQuestion() != null)
            {
              clientConfig.setValidationInfoSecurityQuestion((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoSecurityQuestion()));
            }

            if (config.getValidationInfoSecurityAnswer() != null)
            {
              clientConfig.setValidationInfoSecurityAnswer((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoSecurityAnswer()));
            }

            if (config.getValidationInfoUsername() != null)
            {
              clientConfig.setValidationInfoUsername((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoUsername()));
            }

            if (config.getValidationInfoPassword() != null)
            {
              clientConfig.setValidationInfoPassword((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoPassword()));
            }

            if (config.getValidationInfoVerificationCode() != null)
            {
              clientConfig.setValidationInfoVerificationCode((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoVerificationCode()));
            }

            boolean isCheckUniqueEmail = config.isCheckUniqueEmail();
            t.debug("isCheckUniqueEmail: " + isCheckUniqueEmail);
            clientConfig.setCheckUniqueEmail(isCheckUniqueEmail);

            boolean isCheckUniqueMobilePhone = config.isCheckUniqueMobilePhone();
            t.debug("isCheckUniqueMobilePhone: " + isCheckUniqueMobilePhone);
            clientConfig.setCheckUniqueMobilePhone(isCheckUniqueMobilePhone);


            // The code service plugin is looked up by name and cast. A missing or differently
            // typed plugin fails here and is reported as a CONFIG error.
            ValueSetAccess valueSetEbp = (ValueSetAccess) getSession().getPluginAccess("CodeServiceEBP");

            t.startPart(getClass(), "Load genders");
            try
            {
                // Only the Gender scheme set of the patient demographics code system is requested.
                // It is localized with the request's language code, so the gender labels follow
                // the client language.
                SchemeSetRq rqSchemeSetGender = new SchemeSetRq(CSDefinition.PatientDemographics, new SchemeSetDefinition[]{SchemeSetDefinition.Gender});
                rqSchemeSetGender.setLang(languageCode);

                SchemeSetRsp rspSchemeSetGender = valueSetEbp.getSchemeSetIntern(rqSchemeSetGender);

                // Assumes the code service returns at least one scheme set for the Gender request.
                // An empty list makes get(0) throw, and the catch below turns that into the
                // generic CONFIG error, so the whole registration config fails.
                SchemeSet schemeSetGender=(SchemeSet) rspSchemeSetGender.getSchemeSet().get(0);
                List<Code> codesGender = schemeSetGender.getCodes();

                clientConfig.setCodesGender(codesGender);
            }
            finally
            {
                 // Closes the timing part opened by startPart even when the gender lookup throws,
                 // so the trace stays balanced before the outer catch rethrows.
                 t.stopActPart();
            }



        } catch (Exception e)
        {
            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.CONFIG, "There was a problem loading the config");
        }

        InsureeRegistrationLoadClientConfigRegistrationRsp rsp = new InsureeRegistrationLoadClientConfigRegistrationRsp(clientConfig);
        return rsp;
    }

    /**
     * Registered under the literal name "loadClientConfigRegistration". Unlike the other loaders,
     * this one has no HANDLE_ constant to refer to.
     */
    private SHandlerExecRspRq<InsureeRegistrationLoadClientConfigRegistrationRsp, InsureeRegistrationLoadClientConfigRegistrationRq> _loadClientConfigRegistrationExec = new SHandlerExecRspRq<InsureeRegistrationLoadClientConfigRegistrationRsp, InsureeRegistrationLoadClientConfigRegistrationRq>(
            new SExecPlanSessionNoRqValidation(this, "loadClientConfigRegistration")
    )
    {
        @Override
        protected InsureeRegistrationLoadClientConfigRegistrationRsp exec(InsureeRegistrationLoadClientConfigRegistrationRq rq, STLSoap t) throws Exception
        {
            return _loadClientConfigRegistration(rq, t);
        }
    };

    public SHandlerExecRspRq<InsureeRegistrationLoadClientConfigRegistrationRsp, InsureeRegistrationLoadClientConfigRegistrationRq> getLoadClientConfigRegistrationExec()
    {
        return _loadClientConfigRegistrationExec;
    }

    public static final String HANDLE_LOAD_CLIENT_CONFIG_VERIFICATION = "loadClientConfigVerification";
    /**
     * The verification screen only needs the shared fields from populateClientConfig. Nothing
     * specific to it is added.
     */
    private InsureeRegistrationLoadClientConfigVerificationRsp _loadClientConfigVerification(InsureeRegistrationLoadClientConfigVerificationRq rq, STLSoap t) throws EhrException
    {
        t.info("InsureeRegistrationHandler -> ############ loadClientConfigVerification ############ rq :" + rq);
        InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationClientConfigVerification clientConfig = new InsureeRegistrationClientConfigVerification();

        String languageCode = rq.getLanguageCode();
        t.info("languageCode: " + languageCode);

        try
        {
            populateClientConfig(rq, config, clientConfig, t);
        } catch (Exception e)
        {
            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.CONFIG, "There was a problem loading the config");
        }

        InsureeRegistrationLoadClientConfigVerificationRsp rsp = new InsureeRegistrationLoadClientConfigVerificationRsp(clientConfig);
        return rsp;
    }

    private SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVerificationRsp, InsureeRegistrationLoadClientConfigVerificationRq> _loadClientConfigVerificationExec = new SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVerificationRsp, InsureeRegistrationLoadClientConfigVerificationRq>(
            new SExecPlanSessionNoRqValidation(this, HANDLE_LOAD_CLIENT_CONFIG_VERIFICATION)
    )
    {
        @Override
        protected InsureeRegistrationLoadClientConfigVerificationRsp exec(InsureeRegistrationLoadClientConfigVerificationRq rq, STLSoap t) throws Exception
        {
            return _loadClientConfigVerification(rq, t);
        }
    };

    public SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVerificationRsp, InsureeRegistrationLoadClientConfigVerificationRq> getLoadClientConfigVerificationExec()
    {
        return _loadClientConfigVerificationExec;
    }

    public static final String HANDLE_LOAD_CLIENT_CONFIG_VIDEO_IDENT = "loadClientConfigVideoIdent";
    /**
     * Adds the participating-HCP file name and the video ident switch to the shared fields.
     */
    private InsureeRegistrationLoadClientConfigVideoIdentRsp _loadClientConfigVideoIdent(InsureeRegistrationLoadClientConfigVideoIdentRq rq, STLSoap t) throws EhrException
    {
        t.info("InsureeRegistrationHandler -> ############ loadClientConfigVideoIdent ############ rq :" + rq);
        InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationClientConfigVideoIdent clientConfig = new InsureeRegistrationClientConfigVideoIdent();

        String languageCode = rq.getLanguageCode();
        t.info("languageCode: " + languageCode);

        try
        {
            populateClientConfig(rq, config, clientConfig, t);

            String fileNameParticipatingHcps = config.getFileNameParticipatingHcps();
            t.debug("fileNameParticipatingHcps: " + fileNameParticipatingHcps);
            clientConfig.setFileNameParticipatingHcps(fileNameParticipatingHcps);

            boolean isEnableVideoIdent = config.isEnableVideoIdent();
            t.debug("isEnableVideoIdent: " + isEnableVideoIdent);
            clientConfig.setEnableVideoIdent(isEnableVideoIdent);

        } catch (Exception e)
        {
            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.CONFIG, "There was a problem loading the config");
        }

        InsureeRegistrationLoadClientConfigVideoIdentRsp rsp = new InsureeRegistrationLoadClientConfigVideoIdentRsp(clientConfig);
        return rsp;
    }

    private SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVideoIdentRsp, InsureeRegistrationLoadClientConfigVideoIdentRq> _loadClientConfigVideoIdentExec = new SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVideoIdentRsp, InsureeRegistrationLoadClientConfigVideoIdentRq>(
            new SExecPlanSessionNoRqValidation(this, HANDLE_LOAD_CLIENT_CONFIG_VIDEO_IDENT)
    )
    {
        @Override
        protected InsureeRegistrationLoadClientConfigVideoIdentRsp exec(InsureeRegistrationLoadClientConfigVideoIdentRq rq, STLSoap t) throws Exception
        {
            return _loadClientConfigVideoIdent(rq, t);
        }
    };

    public SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVideoIdentRsp, InsureeRegistrationLoadClientConfigVideoIdentRq> getLoadClientConfigVideoIdentExec()
    {
        return _loadClientConfigVideoIdentExec;
    }

    public static final String HANDLE_LOAD_CLIENT_CONFIG_AGREEMENT = "loadClientConfigAgreement";
    /**
     * Uses the agreement-update URLs for terms of use and data privacy, not the registration ones.
     * It also adds the portal and help URLs.
     */
    private InsureeRegistrationLoadClientConfigAgreementRsp _loadClientConfigAgreement(InsureeRegistrationLoadClientConfigAgreementRq rq, STLSoap t) throws EhrException
    {
        t.info("InsureeRegistrationHandler -> ############ loadClientConfigAgreement ############ rq :" + rq);
        InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationClientConfigAgreement clientConfig = new InsureeRegistrationClientConfigAgreement();

        String languageCode = rq.getLanguageCode();
        t.info("languageCode: " + languageCode);

        try
        {
            populateClientConfig(rq, config, clientConfig, t);

            String urlTermsOfUseAgreementUpdate = config.getUrlTermsOfUseAgreementUpdate();
            t.debug("urlTermsOfUseAgreementUpdate: " + urlTermsOfUseAgreementUpdate);
            clientConfig.setUrlTermsOfUse(urlTermsOfUseAgreementUpdate);

            String urlDataPrivacyAgreementUpdate = config.getUrlDataPrivacyAgreementUpdate();
            t.debug("urlDataPrivacyAgreementUpdate: " + urlDataPrivacyAgreementUpdate);
            clientConfig.setUrlDataPrivacy(urlDataPrivacyAgreementUpdate);

            String urlPortal = config.getUrlPortal();
            t.debug("urlPortal: " + urlPortal);
            clientConfig.setUrlPortal(urlPortal);

            String urlHelp=config.getUrlHelp();
            t.debug("urlHelp: " + urlHelp);
            clientConfig.setUrlHelp(urlHelp);

        } catch (Exception e)
        {
            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.CONFIG, "There was a problem loading the config");
        }

        InsureeRegistrationLoadClientConfigAgreementRsp rsp = new InsureeRegistrationLoadClientConfigAgreementRsp(clientConfig);
        return rsp;
    }

    private SHandlerExecRspRq<InsureeRegistrationLoadClientConfigAgreementRsp, InsureeRegistrationLoadClientConfigAgreementRq> _loadClientConfigAgreementExec = new SHandlerExecRspRq<InsureeRegistrationLoadClientConfigAgreementRsp, InsureeRegistrationLoadClientConfigAgreementRq>(
            new SExecPlanSessionNoRqValidation(this, HANDLE_LOAD_CLIENT_CONFIG_AGREEMENT)
    )
    {
        @Override
        protected InsureeRegistrationLoadClientConfigAgreementRsp exec(InsureeRegistrationLoadClientConfigAgreementRq rq, STLSoap t) throws Exception
        {
            return _loadClientConfigAgreement(rq, t);
        }
    };

    public SHandlerExecRspRq<InsureeRegistrationLoadClientConfigAgreementRsp, InsureeRegistrationLoadClientConfigAgreementRq> getLoadClientConfigAgreementExec()
    {
        return _loadClientConfigAgreementExec;
    }

    /**
     * Returns true only when validation is on and the number passes. Returns false when validation
     * is off, because nothing was checked. An invalid number never yields false; it throws
     * instead. So callers cannot read false as "invalid".
     */
    protected boolean validateKvnr(boolean validateKvnr, String kvnr, STLSoap t) throws EhrException
    {
        boolean isKvnrValid=false;
        t.info("validateKvnr: " +validateKvnr);
        if (validateKvnr)
        {
            isKvnrValid = ValidatorKvnr.isValidKvnr(kvnr);
            t.info("isKvnrValid: " + isKvnrValid);
            if (!isKvnrValid)
            {
                // Uses its own VALIDATION code rather than CONFIG, so clients can tell a rejected
                // input from a broken configuration.
                throw new EhrException( new EhrExceptionCode("VALIDATION", "VALIDATION"), "KVNR is not valid!");
            }
        }
        return isKvnrValid;
    }

    /**
     * LOGOUT is declared further down but is a compile-time constant, so using it in this field
     * initializer is fine.
     */
    private SHandlerExecRsp<InsureeRegistrationLogoutRsp> _logoutExec = new SHandlerExecRsp<InsureeRegistrationLogoutRsp>(
            this, LOGOUT
    )
    {
        @Override
        protected InsureeRegistrationLogoutRsp exec(STLSoap t) throws Exception
        {
            return _logout(t);
        }
    };

    public static final String LOGOUT = "logout";
    public static final String HANDLE_GET_USER_INFO = "getUserInfo";

    public SHandlerExecRsp<InsureeRegistrationLogoutRsp> getLogoutExec()
    {
        return _logoutExec;
    }

    /**
     * Logout is delegated to the SAML assertion login plugin of the current session. This handler
     * keeps no login state of its own.
     */
    private InsureeRegistrationLogoutRsp _logout(STLSoap t) throws EhrException
    {
        t.info("InsureeRegistrationHandler -> ############ logout ############");

        SamlAssertionLoginEBPAccess samlAssertionLoginEBPAccess = (SamlAssertionLoginEBPAccess) getSession().getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME);
        samlAssertionLoginEBPAccess.logout();

        return new InsureeRegistrationLogoutRsp();
    }

    private SHandlerExecRspRq<InsureeRegistrationGetUserInfoRsp, InsureeRegistrationGetUserInfoRq> _getUserInfoExec = new SHandlerExecRspRq<InsureeRegistrationGetUserInfoRsp, InsureeRegistrationGetUserInfoRq>(
            new SExecPlanSessionNoRqValidation(this, HANDLE_GET_USER_INFO)
    )
    {
        @Override
        protected InsureeRegistrationGetUserInfoRsp exec(InsureeRegistrationGetUserInfoRq rq, STLSoap t) throws Exception
        {
            return _getUserInfo(rq, t);
        }
    };

    public SHandlerExecRspRq<InsureeRegistrationGetUserInfoRsp, InsureeRegistrationGetUserInfoRq> getGetUserInfoExec()
    {
        return _getUserInfoExec;
    }

    public static final String HANDLE_UPDATE_AGREEMENT = "updateAgreement";
    private InsureeRegistrationGetUserInfoRsp _getUserInfo(InsureeRegistrationGetUserInfoRq rq, STLSoap t) throws EhrException
    {
        t.info("InsureeRegistrationHandler -> ############ getUserInfo ############ rq :" + rq);
        InsureeRegistrationGetUserInfoRsp rsp=null;

        InsureeRegistrationEBPCfg config = getCfg();

        // With mock mode on, fixed names are returned and no Keycloak call is made. This allows
        // running without a user management backend.
        boolean useMock = config.isUseMock();
        t.info("useMock: " + useMock);

        if (!useMock)
        {
            // The Keycloak plugin is looked up by name and cast. Failures here, or a null user
            // response, are not wrapped into an EhrException as they are in the config loaders.
            // They propagate as they are.
            KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");
            KeycloakUserResponse keyCloakUserResponse = keycloakManagementEbp.getLoggedInUser(t);
            // The response takes the family name first and the given name second, matching the
            // mock branch below. The Keycloak surname goes first and its name second.
            rsp = new InsureeRegistrationGetUserInfoRsp(keyCloakUserResponse.getSurname(), keyCloakUserResponse.getName());
        }
        else
        {
            // These placeholder names are what a client sees whenever mock mode is on, whoever is
            // logged in.
            rsp = new InsureeRegistrationGetUserInfoRsp("MockFamilyName", "MockGivenName");
        }

        return rsp;
    }
}
