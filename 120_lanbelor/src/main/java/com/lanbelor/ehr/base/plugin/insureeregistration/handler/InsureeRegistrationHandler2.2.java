package com.lanbelor.ehr.base.plugin.insureeregistration.handler;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.email.EmailEBPAccess;
import com.lanbelor.ehr.base.plugin.email.data.EmailSendRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.InsureeRegistrationEBPCfg;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckEmailRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckKvnrDobRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckKvnrDobRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckMobilephoneRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckUsernameRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckUsernameRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendEmailRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendEmailRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendSmsRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendSmsRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyCodeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyCodeRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.StringValidationInfo;
import com.lanbelor.ehr.base.plugin.sms.SmsEBPAccess;
import com.lanbelor.ehr.base.plugin.sms.data.SmsSendRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsVerifyCodeRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsVerifyCodeRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import java.util.Date;
import java.util.HashMap;

/**
 * Exposes sendSms, verifyCode and sendEmail as plan executors. Each one validates its input
 * against config-driven rules and then calls the SMS and email plugins through the session.
 */
public class InsureeRegistrationHandler2 extends EhrBasePluginHandler<InsureeRegistrationEBPCfg>
{
    /**
     * Traces the value in plain text; use the overload with sensitiveData for personal data.
     */
    protected String applyDataValidator(String data, StringValidationInfo validationInfo, STLSoap trace) throws Exception
    {
        return applyDataValidator(data, validationInfo, false, trace);
    }

    /**
     * Checks run in this order: null, then blank, then format. The value is returned unchanged,
     * not trimmed. With no validationInfo every check is skipped, and a null value accepted by
     * allowNull skips the blank and format checks. The sensitiveData flag only changes how the
     * value is traced. Error texts name the field, example or regex but never the value itself.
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

            if (data != null)
            {

                // Trimming means a whitespace-only value counts as empty, e.g. "   ".
                if (!validationInfo.isAllowEmpty() && data.trim().isEmpty())
                {
                    throw new Exception("Given data '" + dataName + "' is empty");
                }

                String formatRegex = validationInfo.getFormatRegex();
                trace.debug("formatRegex: " + formatRegex);

                // A null or blank regex turns the format check off.
                if (formatRegex != null && !formatRegex.trim().isEmpty())
                {
                    // String.matches requires the whole value to match, not just a part of it. The
                    // pattern is compiled on every call, and a malformed regex throws here as
                    // well.
                    if (!data.matches(formatRegex))
                    {
                        String errorText = "Given data '" + dataName + "' is invalid.";

                        String formatExample = validationInfo.getFormatExample();
                        trace.debug("formatExample: " + formatExample);

                        // A configured example is preferred in the error text over the raw regex.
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
     * Validates KVNR and mobile phone number, then has the SMS plugin send to that number using
     * the configured SmsConfigName. The response carries no data; success means no exception was
     * thrown.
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
            // The trace part is opened only after validation passed. Every startPart is closed in
            // a finally, so a failing plugin call does not leave the part open.
            trace.startPart(this.getClass(), "SendSms");

            try
            {
                String smsConfigName = config.getSmsConfigName();
                trace.info("smsConfigName: " + smsConfigName);
                if (smsConfigName == null || smsConfigName.trim().isEmpty())
                {
                    throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No SmsConfigName configured!");
                }

                // The plugin is looked up by name on every call. If it has another type, the cast
                // throws and the failure ends up as PLUGIN_EXECUTE.
                SmsEBPAccess smsEbp = (SmsEBPAccess) getSession().getPluginAccess("SmsEBP");
                SmsSendRq rqSendSms =
                        new SmsSendRq(kvnr, mobilePhoneNumber, "InsureeRegistrationEBP", smsConfigName);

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
            // Everything, including the PLUGIN_CFG exception thrown above, is rewrapped as
            // PLUGIN_EXECUTE with the original as cause. Callers must look at the cause to tell
            // config errors apart.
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
                    return _sendSms(rq, trace);
                }
            };

    public SHandlerExecRspRq<InsureeRegistrationSendSmsRsp, InsureeRegistrationSendSmsRq> getSendSmsExec()
    {
        return _sendSmsExec;
    }
    /**
     * Same value as the plan name given to the verifyCode wrapper below.
     */
    public static final String HANDLE_VERIFY_CODE               = "verifyCode";


    /**
     * Checks the code with the SMS plugin for the same KVNR, phone number and SMS config as
     * sendSms, and returns its valid/expired flags.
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

            String code = applyDataValidator(rq.getVerificationCode(), config.getValidationInfoVerificationCode(), true, trace);
            trace.info("code"+trace.sensitiveData(code));

            String smsConfigName = config.getSmsConfigName();
            trace.info("smsConfigName: " + smsConfigName);
            if (smsConfigName == null || smsConfigName.trim().isEmpty())
            {
                throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No SmsConfigName configured!");
            }

            // The config is checked before the trace part is opened, so a missing SmsConfigName
            // never leaves an open part.
            trace.startPart(this.getClass(), "VerifyCode");

            try
            {
                SmsEBPAccess smsEbp = (SmsEBPAccess) getSession().getPluginAccess("SmsEBP");

                SmsVerifyCodeRq rqVerifyCodes =
                        new SmsVerifyCodeRq(kvnr, mobilePhoneNumber, "InsureeRegistrationEBP", smsConfigName, code);

                rspVerifyCode = smsEbp.verifyCodeInternal(rqVerifyCodes, trace);
            }
            finally
            {
                trace.stopActPart();
            }

            // This is reached only when verifyCodeInternal returned normally. A null response
            // would throw here and be reported as the generic failure.
            rsp = new InsureeRegistrationVerifyCodeRsp(rspVerifyCode.isValid(), rspVerifyCode.isExpired());

            return rsp;
        }
        catch (Exception e)
        {
            // Unlike sendSms, the details are only written to the trace. The exception thrown to
            // the caller carries a fixed message and no cause.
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
                    return _verifyCode(rq, trace);
                }
            };

    public SHandlerExecRspRq<InsureeRegistrationVerifyCodeRsp, InsureeRegistrationVerifyCodeRq> getVerifyCodeExec()
    {
        return _verifyCodeExec;
    }
    /**
     * Same value as the plan name given to the sendEmail wrapper below.
     */
    public static final String HANDLE_SEND_EMAIL                = "sendEmail";

    /**
     * Validates all registration fields and checks the SMS code. It then checks availability,
     * caches the registration and mails the artifact link, unless the mock is enabled.
     */
    private InsureeRegistrationSendEmailRsp _sendEmail(InsureeRegistrationSendEmailRq rq, STLSoap trace) throws EhrException
    {
        trace.info("InsureeRegistrationHandler -> ############ sendEmail ############ rq :" + rq);
        InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationSendEmailRsp rsp = null;

        // This check sits outside the try, so a missing domain reaches the caller as PLUGIN_CFG.
        // Every error raised inside the try, config errors included, is replaced by a generic
        // PLUGIN_EXECUTE without the cause.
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

            String secretQuestion1 = null;
            String secretAnswer1 = null;
            String secretQuestion2 = null;
            String secretAnswer2 = null;

            String username =
                    applyDataValidator(rq.getUsername(), config.getValidationInfoUsername(), trace);
            trace.info("username: " + username);

            String password =
                    applyDataValidator(rq.getPassword(), config.getValidationInfoPassword(), true, trace);
            trace.info("password: " + trace.sensitiveData(password));

            String passwordRepeat =
                    applyDataValidator(rq.getPasswordRepeat(), config.getValidationInfoPassword(), true, trace);
            trace.info("passwordRepeat: " + trace.sensitiveData(passwordRepeat));

            if (!password.equals(passwordRepeat))
            {
                trace.error("passwords are not the same!");
            }

            String versionTermsOfUse = config.getVersionTermsOfUse();
            trace.info("The 'terms of use' version from config: " + versionTermsOfUse);

            String versionDataPrivacy = config.getVersionDataPrivacy();
            trace.info("The 'data privacy' version from config: " + versionDataPrivacy);

            // Taken before the code is verified, so it records when this request was handled, not
            // when the mail goes out.
            Date dateAgreementAccept = new Date();
            trace.info("Agreement accept date: " + dateAgreementAccept);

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

            // An invalid code is not an error here. The valid/expired flags are returned as a
            // normal response, and none of the availability checks, caching or mail sending run.
            if (!rspVerifyCode.isValid())
            {
                return new InsureeRegistrationSendEmailRsp(rspVerifyCode.isValid(), rspVerifyCode.isExpired());
            }

            // These default to true, so a uniqueness check switched off in config counts as
            // available.
            boolean kvnrDobAvailable = true;
            boolean usernameAvailable = true;
            boolean emailAvailable = true;
            boolean mobilePhoneAvailable = true;

            trace.startPart(this.getClass(), "CheckKvnrDob");

            try
            {
                InsureeRegistrationCheckKvnrDobRq rqCheckKvnrDob =
                        new InsureeRegistrationCheckKvnrDobRq(kvnr, birthdate);
                InsureeRegistrationCheckKvnrDobRsp rspCheckKvnrDob = _checkKvnrDob(rqCheckKvnrDob, trace);

                kvnrDobAvailable = rspCheckKvnrDob.isAvailable();
            }
            finally
            {
                trace.stopActPart();
            }
            // The checks run in a fixed order (KVNR-DOB, username, email, mobile phone) and the
            // first unavailable item aborts. The caller only sees the generic failure, and the
            // specific reason goes to the trace.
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

            // Without the mock flag the registration data is cached and the artifact is mailed as
            // the link. With it, nothing is cached and no email is sent. Instead the current time
            // in milliseconds becomes the artifact (e.g. "1234567890123") and is stored in the
            // session cache under IR_ARTIFACT_ID.
            if (!config.isUseMock())
            {
                // The returned artifact is used as the mail link and is traced as sensitive data.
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
                trace.info("ArtifactId: " + trace.sensitiveData(artifact));

                trace.startPart(this.getClass(), "SendEmail");

                try
                {
                    String emailConfigVerification = config.getEmailConfigVerification();
                    trace.info("emailConfigVerification: " + emailConfigVerification);
                    // This config is checked only after cacheRegistrationInformation has run. If
                    // it is missing, the registration is already cached but no mail is sent.
                    if (emailConfigVerification == null || emailConfigVerification.trim().isEmpty())
                    {
                        throw new EhrException(
                                EhrExceptionCode.PLUGIN_CFG, "No EmailConfigVerification configured!");
                    }

                    EmailEBPAccess emailEbp =
                            (EmailEBPAccess) getSession().getPluginAccess("EmailEBP");
                    // These keys are the names under which the email plugin receives the values
                    // for the configured template.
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
                String artifact = "" + System.currentTimeMillis();
                trace.info("ArtifactId: " + artifact);

                getSession().getSessionCache().storeCachedObject("IR_ARTIFACT_ID", artifact);
            }

            // Reached only after a valid code, so isValid is true here; the expired flag is passed
            // through.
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
                    return _sendEmail(rq, trace);
                }
            };
    public static final String HANDLE_VERIFY_EMAIL              = "verifyEmail";

    public SHandlerExecRspRq<InsureeRegistrationSendEmailRsp, InsureeRegistrationSendEmailRq> getSendEmailExec()
    {
        return _sendEmailExec;
    }
}
