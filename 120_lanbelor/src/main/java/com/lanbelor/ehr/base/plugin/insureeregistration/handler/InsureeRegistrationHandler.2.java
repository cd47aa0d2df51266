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
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfig;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigRq;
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
 * Handles insuree self-registration: loading client settings, sending and verifying SMS codes, and
 * the final registration step that triggers the verification email.
 */
public class InsureeRegistrationHandler extends EhrBasePluginHandler<InsureeRegistrationEBPCfg>
{
	// ***
	// *** load client config
	// ***

	protected void populateClientConfig(	InsureeRegistrationLoadClientConfigRq	rq,
											InsureeRegistrationEBPCfg				config,
											InsureeRegistrationClientConfig			clientConfig,
											STLSoap									t)
	{
		// Each value is copied unchanged from the plugin config to the client config, including
		// null, and logged at debug level.
		String logLevel = config.getLogLevel();
		t.debug("logLevel: " + logLevel);
		clientConfig.setLogLevel(logLevel);

		String urlLogin = config.getUrlLogin();
		t.debug("urlLogin: " + urlLogin);
		clientConfig.setUrlLogin(urlLogin);

		String urlLogout = config.getUrlLogout();
		t.debug("urlLogout: " + urlLogout);
		clientConfig.setUrlLogout(urlLogout);

		String urlDataPrivacy = config.getUrlDataPrivacy();
		t.debug("urlDataPrivacy: " + urlDataPrivacy);
		clientConfig.setUrlDataPrivacy(urlDataPrivacy);

		String urlTermsOfUse = config.getUrlTermsOfUse();
		t.debug("urlTermsOfUse: " + urlTermsOfUse);
		clientConfig.setUrlTermsOfUse(urlTermsOfUse);

		String urlRegistration = config.getUrlRegistration();
		t.debug("urlRegistration: " + urlRegistration);
		clientConfig.setUrlRegistration(urlRegistration);

		String urlPostIdentAgreement = config.getUrlPostIdentAgreement();
		t.debug("urlPostIdentAgreement: " + urlPostIdentAgreement);
		clientConfig.setUrlPostIdentAgreement(urlPostIdentAgreement);

		String urlMeineBehandlungAgreement = config.getUrlMeineBehandlungAgreement();
		t.debug("urlMeineBehandlungAgreement: " + urlMeineBehandlungAgreement);
		clientConfig.setUrlMeineBehandlungAgreement(urlMeineBehandlungAgreement);

		String urlGesundheitsnetzwerk = config.getUrlGesundheitsnetzwerk();
		t.debug("urlGesundheitsnetzwerk: " + urlGesundheitsnetzwerk);
		clientConfig.setUrlGesundheitsnetzwerk(urlGesundheitsnetzwerk);
	}

	// ***
	// *** send sms
	// ***

	protected String applyDataValidator(String data, StringValidationInfo validationInfo, STLSoap t)
		throws Exception
	{
		// Treats the value as non-sensitive. Use the four-argument form for phone numbers, codes,
		// emails and passwords.
		return applyDataValidator(data, validationInfo, false, t);
	}

	protected String applyDataValidator(String data, StringValidationInfo validationInfo, boolean sensitiveData, STLSoap t)
		throws Exception
	{
	    // Sensitive values reach the trace only through t.sensitiveData. Plain debug output is
	    // used only for non-sensitive fields.
	    if(sensitiveData)
	    {
	      t.debug("data: " + t.sensitiveData(data));
	    }
	    else
	    {
	      t.debug("data: " + data);	        
	    }

	    // When validationInfo is null, no check runs and the value is returned exactly as given,
	    // including null.
	    if (validationInfo != null)
	    {
	    	String dataName = validationInfo.getName();
	    	t.debug("dataName: " + dataName);

		    // check for null
		    if ((!validationInfo.isAllowNull()) && (data == null))
		    {
		      throw new Exception("Given data '" + dataName + "' is null");
		    }

		    // check for empty
		    if (data != null)
		    {
			    // Trim is used only for this test, so "   " counts as empty. The value returned at
			    // the end keeps its surrounding whitespace.
			    if ((!validationInfo.isAllowEmpty()) && (data.trim().isEmpty()))
			    {
			      throw new Exception("Given data '" + dataName + "' is empty");
			    }
			    
		    	// check format
			    String formatRegex = validationInfo.getFormatRegex();
			    t.debug("formatRegex: " + formatRegex);
			    // A null or blank regex switches the format check off. The null and empty rules
			    // still apply.
			    if ((formatRegex != null) && (!formatRegex.trim().isEmpty()))
			    {
			    	// String.matches must match the whole string, so with the regex "[0-9]{3}" the
			    	// input "1234" is rejected and does not pass on the first three digits.
			    	if (!data.matches(formatRegex))
			    	{
			    		String errorText = "Given data '" + dataName + "' is invalid.";
			    		// When a format example is configured, the message shows the example and
			    		// not the regex. The regex appears only when no example is set.
			    		String formatExample = validationInfo.getFormatExample();
					    t.debug("formatExample: " + formatExample);
					    if ((formatExample != null) && (!formatExample.trim().isEmpty()))
					    {
					    	errorText += " Expected format '" + formatExample + "'";
					    }
					    else
					    {
					    	errorText += " Expected format '" + formatRegex + "'";
					    }

					    throw new Exception(errorText);
				      }
			    }
		    }
	    }
		
		// The input is returned unchanged. Callers use this return value, so it is the value that
		// was checked.
		return data;
	}

	/**
	 * Validates the KVNR and phone number, then has the SMS plugin send a code under the
	 * configured SMS configuration.
	 */
	private InsureeRegistrationSendSmsRsp _sendSms(InsureeRegistrationSendSmsRq rq, STLSoap t)
		throws EhrException
	{
		t.info("InsureeRegistrationHandler -> ############ sendSms ############ rq :" + rq);
		
		InsureeRegistrationEBPCfg config = getCfg();

		InsureeRegistrationSendSmsRsp rsp = null;
		try
		{
			// check kvnr
			String kvnr = applyDataValidator(rq.getKvnr(), config.getValidationInfoKvnr(), t);
			t.info("kvnr: " + kvnr);

			// Runs after the format check, so it receives the already validated value.
			validateKvnr(config.isValidateKvnr(), kvnr, t);

			// check mobile phone number
			String mobilePhoneNumber = applyDataValidator(rq.getMobilePhoneNumber(), config.getValidationInfoMobilePhone(), true, t);
			t.info("mobilePhoneNumber: " + t.sensitiveData(mobilePhoneNumber));

			// The trace part opens only after input validation. The finally block closes it even
			// when the SMS call throws.
			t.startPart(getClass(), "SendSms");
			try
			{
				// get SMS config
				String smsConfigName = config.getSmsConfigName();
				t.info("smsConfigName: " + smsConfigName);
				if ((smsConfigName == null) || (smsConfigName.trim().isEmpty()))
				{
					throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No SmsConfigName configured!");
				}

				// send sms
				SmsEBPAccess smsEbp = (SmsEBPAccess)getSession().getPluginAccess("SmsEBP");
				// verifyCode and sendEmail build their verify requests from the same kvnr, phone
				// number, "InsureeRegistrationEBP" and config name. A change here must be mirrored
				// there.
				SmsSendRq rqSendSms = new SmsSendRq(kvnr, mobilePhoneNumber, "InsureeRegistrationEBP", smsConfigName);
				smsEbp.sendSmsInternal(rqSendSms, t);
			}
			finally
			{
				t.stopActPart();
			}

			rsp = new InsureeRegistrationSendSmsRsp();
		}
		catch (Exception e)
		{
			// Every failure, including the PLUGIN_CFG error above, is rethrown as PLUGIN_EXECUTE
			// with the original exception as cause.
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, e);
		}

		return rsp;
	}

	/**
	 * The exec plan gets the handle name "sendSms". The request fields are then checked one by one
	 * through applyDataValidator inside _sendSms.
	 */
	private SHandlerExecRspRq<InsureeRegistrationSendSmsRsp, InsureeRegistrationSendSmsRq> _sendSmsExec =
		new SHandlerExecRspRq<InsureeRegistrationSendSmsRsp, InsureeRegistrationSendSmsRq>(
			new SExecPlanSessionNoRqValidation(this, "sendSms"))
		{
			@Override
			protected InsureeRegistrationSendSmsRsp exec(InsureeRegistrationSendSmsRq rq, STLSoap t)
				throws Exception
			{
				return _sendSms(rq, t);
			}
		};

	/**
	 * This value matches the plan name "verifyCode" given to _verifyCodeExec.
	 */
	public static final String HANDLE_VERIFY_CODE 	= "verifyCode";

	public SHandlerExecRspRq<InsureeRegistrationSendSmsRsp, InsureeRegistrationSendSmsRq> getSendSmsExec()
	{
		return _sendSmsExec;
	}

	// ***
	// *** verify code
	// ***

	private InsureeRegistrationVerifyCodeRsp _verifyCode(InsureeRegistrationVerifyCodeRq rq, STLSoap t)
		throws EhrException
	{
		// Checks the id as a KVNR, plus the phone number and code, then asks the SMS plugin
		// whether the code is valid or expired.
		t.info("InsureeRegistrationHandler -> ############ verifyCode ############ rq :" + rq);
		
		InsureeRegistrationEBPCfg config = getCfg();

		InsureeRegistrationVerifyCodeRsp rsp = null;
		try
		{
			SmsVerifyCodeRsp rspVerifyCode = null;

			// check id
			String kvnr = applyDataValidator(rq.getId(), config.getValidationInfoKvnr(), t);
			t.info("kvnr" + kvnr);

			validateKvnr(config.isValidateKvnr(), kvnr, t);
			
			// check mobile phone number
			String mobilePhoneNumber = applyDataValidator(rq.getMobilePhoneNumber(), config.getValidationInfoMobilePhone(), true, t);
			t.info("mobilePhoneNumber" + t.sensitiveData(mobilePhoneNumber));

			// check verification code
			String code = applyDataValidator(rq.getVerificationCode(), config.getValidationInfoVerificationCode(), true, t);
			t.info("code" + t.sensitiveData(code));
			
			// get SMS config
			String smsConfigName = config.getSmsConfigName();
			t.info("smsConfigName: " + smsConfigName);
			// The SMS configuration is checked before the trace part opens, so a configuration
			// error leaves no part open.
			if ((smsConfigName == null) || (smsConfigName.trim().isEmpty()))
			{
				throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No SmsConfigName configured!");
			}

			t.startPart(getClass(), "VerifyCode");
			try
			{
				SmsEBPAccess smsEbp = (SmsEBPAccess)getSession().getPluginAccess("SmsEBP");
				SmsVerifyCodeRq rqVerifyCodes = new SmsVerifyCodeRq(kvnr, mobilePhoneNumber, "InsureeRegistrationEBP", smsConfigName, code);
				rspVerifyCode = smsEbp.verifyCodeInternal(rqVerifyCodes, t);
			}
			finally
			{
				t.stopActPart();
			}
			// Both flags are passed through from the SMS plugin unchanged.
			rsp = new InsureeRegistrationVerifyCodeRsp(rspVerifyCode.isValid(), rspVerifyCode.isExpired());
		}
		catch (Exception e)
		{
			// Unlike sendSms, the cause is not attached. Details exist only in the trace entry
			// added here.
			t.addException(STLLevel.ERROR, new STLException(e));

			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
		}
		return rsp;
	}

	private SHandlerExecRspRq<InsureeRegistrationVerifyCodeRsp, InsureeRegistrationVerifyCodeRq> _verifyCodeExec =
		new SHandlerExecRspRq<InsureeRegistrationVerifyCodeRsp, InsureeRegistrationVerifyCodeRq>(
			new SExecPlanSessionNoRqValidation(this, "verifyCode"))
		{
			@Override
			protected InsureeRegistrationVerifyCodeRsp exec(InsureeRegistrationVerifyCodeRq rq, STLSoap t)
				throws Exception
			{
				return _verifyCode(rq, t);
			}
		};

	/**
	 * This value matches the plan name "sendEmail" given to _sendEmailExec.
	 */
	public static final String HANDLE_SEND_EMAIL 	= "sendEmail";

	public SHandlerExecRspRq<InsureeRegistrationVerifyCodeRsp, InsureeRegistrationVerifyCodeRq> getVerifyCodeExec()
	{
		return _verifyCodeExec;
	}

	// ***
	// *** send email
	// ***

	private InsureeRegistrationSendEmailRsp _sendEmail(InsureeRegistrationSendEmailRq rq, STLSoap t)
		throws EhrException
	{
		// Validates all registration fields, verifies the SMS code, checks availability, then
		// caches the data and sends the verification email.
		t.info("InsureeRegistrationHandler -> ############ sendEmail ############ rq :" + rq);
		
		InsureeRegistrationEBPCfg config = getCfg();

		InsureeRegistrationSendEmailRsp rsp = null;

		// The domain is checked outside the try, so this PLUGIN_CFG error reaches the caller as it
		// is. It fires before any input validation or SMS call.
		Domain domainKvnr = config.getDomainKvnr();
		t.info("Domain from config: " + domainKvnr);
		if (domainKvnr == null)
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No KVNR-Domain configured!");
		}
		
		try
		{
			// check kvnr
			String kvnr = applyDataValidator(rq.getKvnr(), config.getValidationInfoKvnr(), t);
			t.info("kvnr: " + kvnr);

			validateKvnr(config.isValidateKvnr(), kvnr, t);
			
			// check birthdate
			String birthdate = applyDataValidator(rq.getBirthdate(), config.getValidationInfoBirthdate(), t);
			t.info("birthdate: " + birthdate);

			// check gender
			String gender = applyDataValidator(rq.getGender(), config.getValidationInfoGender(), t);
			t.info("gender: " + gender);

			// check family name
			String familyName = applyDataValidator(rq.getFamilyName(), config.getValidationInfoFamilyName(), t);
			t.info("familyName: " + familyName);

			// check given name
			String givenName = applyDataValidator(rq.getGivenName(), config.getValidationInfoGivenName(), t);
			t.info("givenName: " + givenName);

			// check mobile phone number
			String mobilePhoneNumber = applyDataValidator(rq.getMobilePhoneNumber(), config.getValidationInfoMobilePhone(), true, t);
			t.info("mobilePhoneNumber: " + t.sensitiveData(mobilePhoneNumber));

			// check email
			String email = applyDataValidator(rq.getEmail(), config.getValidationInfoEmail(), true, t);
			t.info("email: " + t.sensitiveData(email));

			// secret questions are not collected
			String secretQuestion1 = null;
			String secretAnswer1 = null;
			String secretQuestion2 = null;
			String secretAnswer2 = null;
			
			// check username
			String username = applyDataValidator(rq.getUsername(), config.getValidationInfoUsername(), t);
			t.info("username: " + username);

			// check password
			String password = applyDataValidator(rq.getPassword(), config.getValidationInfoPassword(), true, t);
			t.info("password: " + t.sensitiveData(password));

			// check password repeat
			String passwordRepeat = applyDataValidator(rq.getPasswordRepeat(), config.getValidationInfoPassword(), true, t);
			t.info("passwordRepeat: " + t.sensitiveData(passwordRepeat));

			// check the two password are the same
			if (!password.equals(passwordRepeat))
			{
				t.error("passwords are not the same!");
			}

			String versionTermsOfUse = config.getVersionTermsOfUse();
			t.info("The 'terms of use' version from config: " + versionTermsOfUse);

			String versionDataPrivacy = config.getVersionDataPrivacy();
			t.info("The 'data privacy' version from config: " + versionDataPrivacy);

			// The agreement acceptance time is the time this request is handled, and it is stored
			// with the cached registration.
			Date dateAgreementAccept = new Date();
			t.info("Agreement accept date: " + dateAgreementAccept);
			
			// check verification code
			String verificationCode = applyDataValidator(rq.getVerificationCode(), config.getValidationInfoVerificationCode(), true, t);
			t.info("verificationCode: " + t.sensitiveData(verificationCode));

			// get SMS config
			String smsConfigName = config.getSmsConfigName();
			t.info("smsConfigName: " + smsConfigName);

			SmsVerifyCodeRsp rspVerifyCode = null;
			// This configuration error is inside the try, so the caller sees the generic
			// PLUGIN_EXECUTE error and not PLUGIN_CFG.
			if ((smsConfigName == null) || (smsConfigName.trim().isEmpty()))
			{
				throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No SmsConfigName configured!");
			}

			t.startPart(getClass(), "VerifyCode");
			try
			{
				SmsEBPAccess smsEbp = (SmsEBPAccess)getSession().getPluginAccess("SmsEBP");
				SmsVerifyCodeRq rqVerifyCodes = new SmsVerifyCodeRq(kvnr, mobilePhoneNumber, "InsureeRegistrationEBP", smsConfigName, verificationCode);
				rspVerifyCode = smsEbp.verifyCodeInternal(rqVerifyCodes, t);
			}
			finally
			{
				t.stopActPart();
			}
			// An invalid code does not throw. It returns normally with the valid and expired
			// flags, and no availability check, caching or email happens.
			if (!rspVerifyCode.isValid())
			{
				// verification code not valid
				rsp = new InsureeRegistrationSendEmailRsp(rspVerifyCode.isValid(), rspVerifyCode.isExpired());
				return rsp;
			}
			
			// have to check:
			// - kvnr/birthdate availability
			boolean kvnrDobAvailable = true;
			// - username availability (unique)
			boolean usernameAvailable = true;
			// - email availability (unique)
			boolean emailAvailable = true;
			// - mobile phone availability (unique)
			boolean mobilePhoneAvailable = true;

			// The checks run in this fixed order. The first one that fails throws, which skips the
			// later checks and the caching, and ends in the generic PLUGIN_EXECUTE error.
			t.startPart(getClass(), "CheckKvnrDob");
			try
			{
				InsureeRegistrationCheckKvnrDobRq rqCheckKvnrDob = new InsureeRegistrationCheckKvnrDobRq(kvnr, birthdate);
				InsureeRegistrationCheckKvnrDobRsp rspCheckKvnrDob = _checkKvnrDob(rqCheckKvnrDob, t);
				kvnrDobAvailable = rspCheckKvnrDob.isAvailable();
			}
			finally
			{
				t.stopActPart();
			}
			if (!kvnrDobAvailable)
			{
				throw new Exception("KVNR-DOB combination not available!");
			}

			t.startPart(getClass(), "CheckUsername");
			try
			{
				InsureeRegistrationCheckUsernameRq rqCheckUsername = new InsureeRegistrationCheckUsernameRq(username);
				InsureeRegistrationCheckUsernameRsp rspCheckUsername = _checkUsername(rqCheckUsername, t);
				usernameAvailable = rspCheckUsername.isAvailable();
			}
			finally
			{
				t.stopActPart();
			}
			if (!usernameAvailable)
			{
				throw new Exception("Username not available!");
			}

			t.startPart(getClass(), "CheckEmail");
			try
			{
				// The availability flags start as true, so when a uniqueness check is switched off
				// in config, that value counts as available.
				boolean checkUniqueEmail = config.isCheckUniqueEmail();
				t.info("checkUniqueEmail: " + checkUniqueEmail);
				if (checkUniqueEmail)
				{
					InsureeRegistrationCheckEmailRq rqCheckEmail = new InsureeRegistrationCheckEmailRq(email);
					InsureeRegistrationCheckRsp rspCheckEmail = _checkEmail(rqCheckEmail, t);
					emailAvailable = rspCheckEmail.isAvailable();
				}
			}
			finally
			{
				t.stopActPart();
			}
			if (!emailAvailable)
			{
				throw new Exception("Email not available!");
			}

			t.startPart(getClass(), "CheckMobilePhone");
			try
			{
				boolean checkUniqueMobilePhone = config.isCheckUniqueMobilePhone();
				t.info("checkUniqueMobilePhone: " + checkUniqueMobilePhone);
				if (checkUniqueMobilePhone)
				{
					InsureeRegistrationCheckMobilephoneRq rqCheckMobilePhone = new InsureeRegistrationCheckMobilephoneRq(mobilePhoneNumber);
					InsureeRegistrationCheckRsp rspCheckMobilePhone = _checkMobilephone(rqCheckMobilePhone, t);
					mobilePhoneAvailable = rspCheckMobilePhone.isAvailable();
				}
			}
			finally
			{
				t.stopActPart();
			}
			if (!mobilePhoneAvailable)
			{
				throw new Exception("MobilePhoneNumber not available!");
			}
			
			String artifact = null;
			// The registration data is cached before the email is built, because the artifact
			// returned by the cache is the value sent as "link".
			if (!config.isUseMock())
			{
				// cache the registration data
				artifact = cacheRegistrationInformation(config.getSamlArtifactRegistrationCache(),
														kvnr, domainKvnr.domain(), birthdate, gender, familyName, givenName, mobilePhoneNumber, email,
														secretQuestion1, secretAnswer1, secretQuestion2, secretAnswer2,
														username, password,
														versionTermsOfUse, versionDataPrivacy, dateAgreementAccept,
														t);
				t.info("ArtifactId: " + artifact);

				t.startPart(getClass(), "SendEmail");
				try
				{
					// get email config for verification
					String emailConfigVerification = config.getEmailConfigVerification();
					t.info("emailConfigVerification: " + emailConfigVerification);
					if ((emailConfigVerification == null) || (emailConfigVerification.trim().isEmpty()))
					{
						throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No EmailConfigVerification configured!");
					}

					// send email
					EmailEBPAccess emailEbp = (EmailEBPAccess)getSession().getPluginAccess("EmailEBP");

					// create content
					HashMap<String, String> templateValues = new HashMap<String, String>(0);

					templateValues.put("familyName", familyName);
					templateValues.put("givenName", givenName);
					// The template gets the artifact id itself. Any URL around it comes from the
					// email template.
					templateValues.put("link", artifact);

					EmailSendRq rqSendEmail = new EmailSendRq();
					rqSendEmail.setConfigName(emailConfigVerification);
					rqSendEmail.setEmail(email);
					rqSendEmail.setTemplateValues(templateValues);

					emailEbp.sendEmail(rqSendEmail, t);
				}
				finally
				{
					t.stopActPart();
				}
			}
			else
			{
				// mock mode: store a generated artifact id in the session cache
				artifact = "" + System.currentTimeMillis();
				t.info("ArtifactId: " + artifact);

				// In mock mode no email is sent. The millisecond timestamp is kept in the session
				// cache under "IR_ARTIFACT_ID".
				getSession().getSessionCache().storeCachedObject("IR_ARTIFACT_ID", artifact);
			}

			// This line is reached only when the code is valid, so a completed registration always
			// reports valid as true.
			rsp = new InsureeRegistrationSendEmailRsp(rspVerifyCode.isValid(), rspVerifyCode.isExpired());
		}
		catch (Exception e)
		{
			// The real cause is written only to the trace. The caller gets a fixed message with no
			// cause attached.
			t.addException(STLLevel.ERROR, new STLException(e));

			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
		}
		return rsp;
	}

	private SHandlerExecRspRq<InsureeRegistrationSendEmailRsp, InsureeRegistrationSendEmailRq> _sendEmailExec =
		new SHandlerExecRspRq<InsureeRegistrationSendEmailRsp, InsureeRegistrationSendEmailRq>(
			new SExecPlanSessionNoRqValidation(this, "sendEmail"))
		{
			@Override
			protected InsureeRegistrationSendEmailRsp exec(InsureeRegistrationSendEmailRq rq, STLSoap t)
				throws Exception
			{
				return _sendEmail(rq, t);
			}
		};

	public static final String HANDLE_VERIFY_EMAIL 	= "verifyEmail";

	public SHandlerExecRspRq<InsureeRegistrationSendEmailRsp, InsureeRegistrationSendEmailRq> getSendEmailExec()
	{
		return _sendEmailExec;
	}
}
