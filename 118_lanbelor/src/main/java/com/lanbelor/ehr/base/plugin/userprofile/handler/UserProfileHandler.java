/*
 * Implements the user-profile self-service operations of the EHR plugin layer. It reads the
 * logged-in user, sends and checks SMS verification codes, and changes the password directly.
 * Phone and email changes are only started here: a signed SAML artifact carrying the new value is
 * issued and mailed as a link, and a caller can then block on an asynchronous wait until the
 * change completes or times out. Each operation is a private method wrapped in an exec object
 * exposed by a getter. The SMS send for an action must come before the matching update, because
 * both build the same code id from the user's unique identifier and the action name.
 */
package com.lanbelor.ehr.base.plugin.userprofile.handler;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRsp;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.email.EmailEBPAccess;
import com.lanbelor.ehr.base.plugin.email.data.EmailSendRq;
import com.lanbelor.ehr.base.plugin.sms.SmsEBPAccess;
import com.lanbelor.ehr.base.plugin.sms.data.SmsSendRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsVerifyCodeRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsVerifyCodeRsp;
import com.lanbelor.ehr.base.plugin.sms.data.VerificationCodeResult;
import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.base.plugin.userprofile.UserProfileEBPCfg;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileCheckEmailRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileCheckPhoneNumberRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileCheckRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileSendSmsChangePhoneNumberRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileSendSmsRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdateEmailRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdateEmailRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePasswordRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePasswordRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePhoneNumberRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePhoneNumberRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileWaitForDataChangeRsp;
import com.lanbelor.ehr.base.session.AsynchronousActionWait;
import com.lanbelor.ehr.base.session.AsynchronousActionWaitMap;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ldap.user.exception.WrongUserException;
import com.lanbelor.saml.artifact.ArtifactClaim;
import com.lanbelor.saml.artifact.ArtifactPurposeOfUse;
import com.lanbelor.saml.artifact.ClaimTypeContent;
import com.lanbelor.saml.artifact.SamlArtifiactIssueClient;
import com.lanbelor.saml.artifact.config.SamlArtifactCache;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps no mutable state of its own beyond the exec objects; configuration is re-read through
 * getCfg on every call, and other plugins are looked up by name from the session each time they
 * are needed.
 */
public class UserProfileHandler extends EhrBasePluginHandler<UserProfileEBPCfg>
{
  public static final String HANDLER_NAME = "UserProfileHandler";
  protected static final String CONTEXT = "UserProfileEBP";
  /**
   * The three SMS_* values become the suffix of each SMS code id, so sending and verifying must
   * use the same constant for a code to match.
   */
  protected static final String SMS_CHANGE_PASSWORD = "SmsChangePassword";
  protected static final String SMS_CHANGE_PHONE_NUMBER = "SmsChangePhoneNumber";
  protected static final String SMS_CHANGE_EMAIL = "SmsChangeEmail";

  @Override
  protected String getHandlerName() {
    return HANDLER_NAME;
  }

  private static final String HANDLE_GET_USER = "getUser";
  
  /**
   * Returns the logged-in user from the Keycloak management plugin, or a fixed sample user when
   * mock mode is configured. Every other operation that needs the user's identifier, phone or mail
   * calls this again, so each call may make its own remote lookup and opens its own trace part.
   */
  private KeycloakUserResponse _getUser(STLSoap t) throws EhrException
  {
    t.startPart(getClass(), HANDLE_GET_USER);
    
	  boolean useMock = getCfg().isUseMock();
    t.info("useMock: " + useMock);
    try {
    	// The plugin access object is fetched from the session by name and cast, so the session
    	// must have registered it under exactly this name.
    	if(!useMock) {
		    KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");
		    KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getLoggedInUser(t);
		    return rspKeycloakUser;
    	}
    	// Mock mode skips every remote call and returns constant sample values; the unique
    	// identifier here then feeds the SMS ids and wait action ids built elsewhere.
    	KeycloakUserResponse response = new KeycloakUserResponse();
      response.setName("Anna");
      response.setSurname("Beispiel");
      response.setBirthdate("19880325");
      response.setKvnr("A123456789");
      response.setMail("anna.beispiel@mail.example");
      response.setPassword("password123");
      response.setPhone("+43000000000");
      response.setUid("anna");
      response.setUniqueIdentifier("1357908642");
      return response;
    } catch (Exception e) {
      // Add the exception to the translation log
      t.addException(STLLevel.ERROR, new STLException(e));
      // The exception code should be replace by a fitting EhrExceptionCode that contains the correct technical error code and base descriptive text
      throw new  EhrException(new EhrExceptionCode("User", "User"), "A problem occured");
    } finally {
      // Runs on success and on failure, so the part opened at the top is always closed. Any
      // exception in the try block reaches the caller only as the generic "User" EhrException
      // logged above.
      t.stopActPart();
    }
  }

  /**
   * Binds the getUser phase name to _getUser; the framework invokes exec with the trace object for
   * the call.
   */
  private SHandlerExecRsp<KeycloakUserResponse> _getUserExec = new SHandlerExecRsp<KeycloakUserResponse>(this, HANDLE_GET_USER)
  {
    @Override
    protected KeycloakUserResponse exec(STLSoap t) throws Exception
    {
      return _getUser(t);
    }
  };
  
  public SHandlerExecRsp<KeycloakUserResponse> getGetUserExec() {
    return this._getUserExec;
  }
  
  private static final String HANDLE_UPDATE_PASSWORD = "updatePassword";
  
  /**
   * Checks the SMS code first when the configuration requires it, and only then asks the Keycloak
   * plugin to update the logged-in user's password. It has no catch block, so exceptions from
   * verification or the update reach the caller unwrapped.
   */
  private UserProfileUpdatePasswordRsp _updatePassword(UserProfileUpdatePasswordRq rq, STLSoap t) throws EhrException
  {
    t.startPart(getClass(), HANDLE_UPDATE_PASSWORD);
    t.debug("Request:\n" + rq);
    String verificationCode;
    // Starts as valid, so when no code is required the response still reports a passing
    // verification result.
    VerificationCodeResult verificationCodeResult = new VerificationCodeResult(true);
    try {
    	UserProfileEBPCfg config = getCfg();
	    boolean verificationCodeRequired = config.isVerificationCodeRequired();
	    t.info("verificationCodeRequired: " + verificationCodeRequired);
	    if(verificationCodeRequired) {
			  verificationCode = rq.getVerificationCode();
				String smsConfigName = config.getSmsConfigNamePasswordChange();
		    // Uses the password-change action and the user's stored phone, which matches the id
		    // and number that _sendSmsChangePassword sent the code to.
		    verificationCodeResult = verifySmsCode(verificationCode, SMS_CHANGE_PASSWORD, smsConfigName, t);
		    boolean smsVerifyCodeValid = verificationCodeResult.isValid();
		    t.info("smsVerifyCodeValid: " + smsVerifyCodeValid);
		    // An invalid code returns a response holding only the verification result, and the
		    // password is left unchanged.
		    if(!smsVerifyCodeValid) {
		      return new UserProfileUpdatePasswordRsp(verificationCodeResult);
		    }
		  }
    
      KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");
      // The new password travels inside the request's KeycloakUserRequest, and the update targets
      // the logged-in user rather than a user named in the request.
      KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.updatePasswordOfLoggedInUser(rq.getKeycloakUserRequest(), t);
      
      return new UserProfileUpdatePasswordRsp(rspKeycloakUser, verificationCodeResult);
    } finally {
      t.stopActPart();
    }
  }
  

  private SHandlerExecRspRq<UserProfileUpdatePasswordRsp, UserProfileUpdatePasswordRq> _updatePassewordExec = new SHandlerExecRspRq<UserProfileUpdatePasswordRsp, UserProfileUpdatePasswordRq>(this, HANDLE_UPDATE_PASSWORD)
  {
    @Override
    protected UserProfileUpdatePasswordRsp exec(UserProfileUpdatePasswordRq rq, STLSoap t) throws Exception
    {
      return _updatePassword(rq, t);
    }
  };

  public SHandlerExecRspRq<UserProfileUpdatePasswordRsp, UserProfileUpdatePasswordRq> getUpdatePasswordExec()
  {
    return _updatePassewordExec;
  }
  
  private static final String HANDLE_SEND_SMS_CHANGE_PASSWORD = "sendSmsChangePassword";
  
  /**
   * Sends a password-change code to the phone currently stored for the logged-in user, using the
   * SMS configuration named for password changes.
   */
  private UserProfileSendSmsRsp _sendSmsChangePassword(STLSoap t) throws EhrException 
  {
    t.startPart(getClass(), HANDLE_SEND_SMS_CHANGE_PASSWORD);
    try {
    	UserProfileEBPCfg config = getCfg();
			String smsConfigName = config.getSmsConfigNamePasswordChange();
    	return sendSms(SMS_CHANGE_PASSWORD, smsConfigName, t);
    } finally {
      t.stopActPart();
    }
  }

  private SHandlerExecRsp<UserProfileSendSmsRsp> _sendSmsChangePasswordExec = new SHandlerExecRsp<UserProfileSendSmsRsp>(this, HANDLE_SEND_SMS_CHANGE_PASSWORD)
  {
    @Override
    protected UserProfileSendSmsRsp exec(STLSoap t) throws Exception
    {
      return _sendSmsChangePassword(t);
    }
  };

  public SHandlerExecRsp<UserProfileSendSmsRsp> getSendSmsChangePasswordExec()
  {
    return _sendSmsChangePasswordExec;
  }

  private static final String HANDLE_SEND_SMS_CHANGE_PHONE_NUMBER = "sendSmsChangePhoneNumber";
  
  /**
   * Unlike the password and email flows, the code goes to the target number supplied in the
   * request, so the user proves control of the new phone before it is saved.
   */
  private UserProfileSendSmsRsp _sendSmsChangePhoneNumber(UserProfileSendSmsChangePhoneNumberRq rq, STLSoap t) throws EhrException 
  {
    t.startPart(getClass(), HANDLE_SEND_SMS_CHANGE_PHONE_NUMBER);
    t.debug("Request:\n" + rq);
    try {
    	UserProfileEBPCfg config = getCfg();
    	
			String smsConfigName = config.getSmsConfigNamePhoneNumberChange();
    	// The later update must carry the same number as its new phone number, because
    	// verifySmsCode is then given that number instead of the stored one.
    	return sendSmsWithPhoneNumber(SMS_CHANGE_PHONE_NUMBER, rq.getTargetPhoneNumber(), smsConfigName, t);
    } finally {
      t.stopActPart();
    }
  }

  private SHandlerExecRspRq<UserProfileSendSmsRsp, UserProfileSendSmsChangePhoneNumberRq> _sendSmsChangePhoneNumberExec = new SHandlerExecRspRq<UserProfileSendSmsRsp, UserProfileSendSmsChangePhoneNumberRq>(this, HANDLE_SEND_SMS_CHANGE_PHONE_NUMBER)
  {
    @Override
    protected UserProfileSendSmsRsp exec(UserProfileSendSmsChangePhoneNumberRq rq, STLSoap t) throws Exception
    {
      return _sendSmsChangePhoneNumber(rq, t);
    }
  };

  public SHandlerExecRspRq<UserProfileSendSmsRsp, UserProfileSendSmsChangePhoneNumberRq> getSendSmsChangePhoneNumberExec()
  {
    return _sendSmsChangePhoneNumberExec;
  }
  
  /**
   * Lowest-level send: builds an SmsSendRq with the given id, number, this handler's context and
   * the SMS configuration name, and returns an empty response. It only succeeds or throws; nothing
   * from the SMS plugin's result is passed back.
   */
  protected UserProfileSendSmsRsp sendSms(String id, String phoneNumber, String smsConfigName, STLSoap t) throws EhrException 
  {
    SmsEBPAccess smsEbp = (SmsEBPAccess) getSession().getPluginAccess("SmsEBP");
    SmsSendRq rqSmsSend = new SmsSendRq(id, phoneNumber, CONTEXT, smsConfigName);
    smsEbp.sendSms(rqSmsSend, t);
    return new UserProfileSendSmsRsp();
  }
  
  /**
   * Derives the SMS id from the logged-in user and sends to that user's stored phone number.
   */
  protected UserProfileSendSmsRsp sendSms(String action, String smsConfigName, STLSoap t) throws EhrException 
  {
    KeycloakUserResponse rspKeycloakUser = _getUser(t);
    // For example, identifier 1357908642 with action SmsChangePassword gives the id
    // 1357908642_SmsChangePassword, the same value verifySmsCode rebuilds when it checks the code.
    String id = rspKeycloakUser.getUniqueIdentifier() + "_" + action;
    String phoneNumber = rspKeycloakUser.getPhone();
    return sendSms(id, phoneNumber, smsConfigName, t);
  }
  
  /**
   * Same id scheme as sendSms, but the message goes to the caller-supplied number instead of the
   * user's stored phone.
   */
  protected UserProfileSendSmsRsp sendSmsWithPhoneNumber(String action, String phoneNumber, String smsConfigName, STLSoap t) throws EhrException 
  {
    KeycloakUserResponse rspKeycloakUser = _getUser(t);
    String id = rspKeycloakUser.getUniqueIdentifier() + "_" + action;
    return sendSms(id, phoneNumber, smsConfigName, t);
  }
  
  private static final String HANDLE_SEND_SMS_CHANGE_EMAIL = "sendSmsChangeEmail";
  
  /**
   * Sends the email-change code to the user's stored phone, so email changes are confirmed through
   * the existing phone rather than the new address.
   */
  private UserProfileSendSmsRsp _sendSmsChangeEmail(STLSoap t) throws EhrException 
  {
    t.startPart(getClass(), HANDLE_SEND_SMS_CHANGE_EMAIL);
    try {
    	UserProfileEBPCfg config = getCfg();
    	
			String smsConfigName = config.getSmsConfigNameEmailChange();
    	return sendSms(SMS_CHANGE_EMAIL, smsConfigName, t); 
    } finally {
      t.stopActPart();
    }
  }

  private SHandlerExecRsp<UserProfileSendSmsRsp> _sendSmsChangeEmailExec = new SHandlerExecRsp<UserProfileSendSmsRsp>(this, HANDLE_SEND_SMS_CHANGE_EMAIL)
  {
    @Override
    protected UserProfileSendSmsRsp exec(STLSoap t) throws Exception
    {
      return _sendSmsChangeEmail(t);
    }
  };

  public SHandlerExecRsp<UserProfileSendSmsRsp> getSendSmsChangeEmailExec()
  {
    return _sendSmsChangeEmailExec;
  }
  
  private static final String HANDLE_UPDATE_PHONE_NUMBER = "updatePhoneNumber";
  
  /**
   * Starts a phone number change. It validates the new number, optionally checks an SMS code and
   * uniqueness, then issues a SAML artifact and mails its id as a link to the user's current email
   * address. The stored number is not changed here. Every exception, including the validation
   * EhrException, is logged and rethrown as a generic PLUGIN_EXECUTE EhrException.
   */
  private UserProfileUpdatePhoneNumberRsp _updatePhoneNumber(UserProfileUpdatePhoneNumberRq rq, STLSoap t) throws EhrException
  {
    t.startPart(getClass(), HANDLE_UPDATE_PHONE_NUMBER);
    t.debug("Request:\n" + rq);
    
    boolean useMock = getCfg().isUseMock();
    t.info("useMock: " + useMock);
    String verificationCode;
    try {
    	String newPhoneNumber = rq.getNewPhoneNumber();
		  t.debug("New phone number:" + newPhoneNumber);
			// An empty string is rejected as well as null, before any SMS or user lookup is done.
			if(newPhoneNumber == null || newPhoneNumber.isEmpty()) {
			  throw new EhrException(EhrExceptionCode.UNKNOWN, "The given new phone number is null or empty!");
			}


			VerificationCodeResult verificationCodeResult = new VerificationCodeResult(true);
			UserProfileEBPCfg config = getCfg();
	    boolean verificationCodeRequired = config.isVerificationCodeRequired();
	    t.info("verificationCodeRequired: " + verificationCodeRequired);
	    if(verificationCodeRequired) {
			  verificationCode = rq.getVerificationCode();
				String smsConfigName = config.getSmsConfigNamePhoneNumberChange();
			  // Passes the new number explicitly, so verification uses the number the code was
			  // sent to by _sendSmsChangePhoneNumber and not the stored one.
			  verificationCodeResult = verifySmsCode(verificationCode, SMS_CHANGE_PHONE_NUMBER, newPhoneNumber, smsConfigName, t);
			  boolean smsVerifyCodeValid = verificationCodeResult.isValid();
			  t.info("smsVerifyCodeValid: " + smsVerifyCodeValid);
			  if(!smsVerifyCodeValid) {
			    return new UserProfileUpdatePhoneNumberRsp(verificationCodeResult);
			  }
			}
						
			// A nested trace part for the uniqueness check; its own finally closes it, so the
			// outer stopActPart still pairs with the part opened at the top.
			t.startPart(getClass(), "CheckPhoneNumber");
			boolean phoneNumberAvailable = true;
			try {
				boolean checkUniquePhoneNumber = config.isCheckUniquePhoneNumber();
				t.info("checkUniquePhoneNumber: " + checkUniquePhoneNumber);
				if(checkUniquePhoneNumber) {
		      UserProfileCheckPhoneNumberRq rqCheckPhoneNumber = new UserProfileCheckPhoneNumberRq(newPhoneNumber);
		      UserProfileCheckRsp rspCheckPhoneNumber = _checkPhoneNumber(rqCheckPhoneNumber, t);
					
		      phoneNumberAvailable = rspCheckPhoneNumber.isAvailable();
				}
			} finally {
		    t.stopActPart();
			}
	    // Stays true when the uniqueness check is switched off, so only an enabled check that
	    // reports the number as taken stops the flow here.
	    if(!phoneNumberAvailable) {
	      throw new Exception("PhoneNumber not available!");
	    }
	    
	    // The user is read again after verification to get the mail, names and unique identifier
	    // for the artifact and the email template.
	    KeycloakUserResponse rspKeycloakUser = _getUser(t);
    	String email = rspKeycloakUser.getMail();
    	String familyName = rspKeycloakUser.getSurname();
    	String givenName = rspKeycloakUser.getName();
      String uniqueIdentifier = rspKeycloakUser.getUniqueIdentifier();
      
      // In mock mode no artifact is issued and no email is sent, but the verification result is
      // still returned.
      if(!useMock) {	      
	      // The returned artifact id is what the template places under the "link" key.
	      String artifact = cachePhoneNumberChangeInformation(config.getSamlArtifactCachePhoneNumberChange(), uniqueIdentifier, newPhoneNumber, t);
	      t.info("ArtifactId: " + artifact);
				HashMap<String, String> templateValues = new HashMap<>(0);
				templateValues.put("familyName", familyName);
				templateValues.put("givenName", givenName);
				templateValues.put("link", artifact);
				templateValues.put("newPhoneNumber", newPhoneNumber);
	      String emailConfigVerification = config.getEmailConfigVerificationPhoneNumberChange();
	      // Sent to the user's current email address, with the family name, given name, artifact
	      // id and new number filled into the configured template.
	      sendEmail(emailConfigVerification, email, templateValues, t);
      }
      
      // Success only means the verification email was sent; the stored phone number changes later,
      // through the artifact.
      return new UserProfileUpdatePhoneNumberRsp(verificationCodeResult);
    } catch (Exception e) {
      // Add the exception to the translation log
      t.addException(STLLevel.ERROR, new STLException(e));
      // The exception code should be replace by a fitting EhrExceptionCode that contains the correct technical error code and base descriptive text
      throw new  EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
    } finally {
      t.stopActPart();
    }
  }

  private SHandlerExecRspRq<UserProfileUpdatePhoneNumberRsp, UserProfileUpdatePhoneNumberRq> _updatePhoneNumberExec = new SHandlerExecRspRq<UserProfileUpdatePhoneNumberRsp, UserProfileUpdatePhoneNumberRq>(this, HANDLE_UPDATE_PHONE_NUMBER)
  {
    @Override
    protected UserProfileUpdatePhoneNumberRsp exec(UserProfileUpdatePhoneNumberRq rq, STLSoap t) throws Exception
    {
      return _updatePhoneNumber(rq, t);
    }
  };

  public SHandlerExecRspRq<UserProfileUpdatePhoneNumberRsp, UserProfileUpdatePhoneNumberRq> getUpdatePhoneNumberExec()
  {
    return _updatePhoneNumberExec;
  }
  
  private static final String HANDLE_UPDATE_EMAIL = "updateEmail";
  
  /**
   * Starts an email change. It follows the same path as _updatePhoneNumber, adding an optional
   * regex check on the new address, and mails the artifact link to the new address itself. All
   * exceptions are logged and rethrown as a generic PLUGIN_EXECUTE EhrException.
   */
  private UserProfileUpdateEmailRsp _updateEmail(UserProfileUpdateEmailRq rq, STLSoap t) throws EhrException
  {
    t.startPart(getClass(), HANDLE_UPDATE_EMAIL);
    String verificationCode;
    t.debug("Request:\n" + rq);
    
    boolean useMock = getCfg().isUseMock();
    t.info("useMock: " + useMock);
        
		VerificationCodeResult verificationCodeResult = new VerificationCodeResult(true);
		try {
			String newEmail = rq.getNewEmail();
	    t.debug("New email: " + newEmail);
			if(newEmail == null || newEmail.isEmpty()) {
		    throw new EhrException(EhrExceptionCode.UNKNOWN, "The given new email is null or empty!");
			}
			UserProfileEBPCfg config = getCfg();
			String emailRegex = config.getEmailRegex();
			t.debug("Email regex: " + emailRegex);
			// The regex applies only when one is configured, and String.matches needs the whole
			// address to match. For example, with "[^@]+@[^@]+" the value "a@b" passes and "ab" is
			// rejected.
			if(emailRegex != null && !emailRegex.isEmpty() && !newEmail.matches(emailRegex)) {
				throw new EhrException(EhrExceptionCode.UNKNOWN, "The new email address is invalid!");
			}
			
	    boolean verificationCodeRequired = config.isVerificationCodeRequired();
	    t.info("verificationCodeRequired: " + verificationCodeRequired);
	    if(verificationCodeRequired) {
			  verificationCode = rq.getVerificationCode();
				String smsConfigName = config.getSmsConfigNameEmailChange();
			  // No phone number is passed, so the code is checked against the user's stored phone,
			  // matching where _sendSmsChangeEmail sent it.
			  verificationCodeResult = verifySmsCode(verificationCode, SMS_CHANGE_EMAIL, smsConfigName, t);
			  boolean smsVerifyCodeValid = verificationCodeResult.isValid();
			  t.info("smsVerifyCodeValid: " + smsVerifyCodeValid);
			  if(!smsVerifyCodeValid) {
			    return new UserProfileUpdateEmailRsp(verificationCodeResult);
			  }
			}
			
			// Same nested-part pattern as the phone check: the inner finally closes "CheckEmail"
			// before the outer part ends.
			t.startPart(getClass(), "CheckEmail");
			boolean emailAvailable = true;
			try {
				boolean checkUniqueEmail = config.isCheckUniqueEmail();
				t.info("checkUniqueEmail: " + checkUniqueEmail);
				if(checkUniqueEmail) {
		      UserProfileCheckEmailRq rqCheckEmail = new UserProfileCheckEmailRq(newEmail);
		      UserProfileCheckRsp rspCheckEmail = _checkEmail(rqCheckEmail, t);
					
		      emailAvailable = rspCheckEmail.isAvailable();
				}
			} finally {
		    t.stopActPart();
		  }
	    
	    // Only an enabled uniqueness check that reports the address as taken reaches this throw,
	    // which the catch below turns into the generic error.
	    if(!emailAvailable) {
	      throw new Exception("Email not available!");
	    }
	    
	    KeycloakUserResponse rspKeycloakUser = _getUser(t);
    	String email = rspKeycloakUser.getMail();
    	String familyName = rspKeycloakUser.getSurname();
    	String givenName = rspKeycloakUser.getName();
      String uniqueIdentifier = rspKeycloakUser.getUniqueIdentifier();
      
      if(!useMock) {	      
	      // The claims carry the user's unique identifier and the new address, and the returned
	      // artifact id is used as the "link" template value.
	      String artifact = cacheEmailChangeInformation(config.getSamlArtifactCacheEmailChange(), uniqueIdentifier, newEmail, t);
	      t.info("ArtifactId: " + artifact);
	      HashMap<String, String> templateValues = new HashMap<>(0);
				templateValues.put("familyName", familyName);
				templateValues.put("givenName", givenName);
				templateValues.put("link", artifact);
	      String emailConfigVerification = config.getEmailConfigVerificationEmailChange();
	      // Sent to the new address rather than the current one, so following the link requires
	      // access to the new mailbox.
	      sendEmail(emailConfigVerification, newEmail, templateValues, t);
      }
      
      // Success only means the verification email was sent; the stored email is not changed here.
      return new UserProfileUpdateEmailRsp(verificationCodeResult);
    } catch (Exception e) {
      // Add the exception to the translation log
      t.addException(STLLevel.ERROR, new STLException(e));
      // The exception code should be replace by a fitting EhrExceptionCode that contains the correct technical error code and base descriptive text
      throw new  EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
    } finally {
      t.stopActPart();
    }
  }

  private SHandlerExecRspRq<UserProfileUpdateEmailRsp, UserProfileUpdateEmailRq> _updateEmailExec = new SHandlerExecRspRq<UserProfileUpdateEmailRsp, UserProfileUpdateEmailRq>(this, HANDLE_UPDATE_EMAIL)
  {
    @Override
    protected UserProfileUpdateEmailRsp exec(UserProfileUpdateEmailRq rq, STLSoap t) throws Exception
    {
      return _updateEmail(rq, t);
    }
  };

  public SHandlerExecRspRq<UserProfileUpdateEmailRsp, UserProfileUpdateEmailRq> getUpdateEmailExec()
  {
    return _updateEmailExec;
  }
  
  /**
   * Convenience overload that passes a null number, which makes the full overload fall back to the
   * user's stored phone.
   */
  protected VerificationCodeResult verifySmsCode(String verificationCode, String smsActionId, String smsConfigName, STLSoap t) throws EhrException
  {
    return verifySmsCode(verificationCode, smsActionId, null, smsConfigName, t);
  }
  
  /**
   * Rebuilds the SMS id from the current user and the action, then asks the SMS plugin whether the
   * code is valid for that id, number, context and configuration. Its result is returned as-is for
   * the update methods to check.
   */
  protected VerificationCodeResult verifySmsCode(String verificationCode, String smsActionId, String mobilePhoneNumber, String smsConfigName, STLSoap t) throws EhrException
  {
    t.info("verifySmsCode");
    t.info("verificationCode provided: " + (verificationCode != null && !verificationCode.isEmpty()));
    // A missing or empty code throws here instead of returning an invalid result, so callers that
    // require a code fail with an exception in that case.
    if(verificationCode == null || verificationCode.isEmpty()) {
      throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "VerificationCode required, but was not provided!");
    }
    KeycloakUserResponse rspKeycloakUser = _getUser(t);
    
    SmsEBPAccess smsEbp = (SmsEBPAccess) getSession().getPluginAccess("SmsEBP");
    // Must produce the same text as the id built by sendSms for the same action, or the lookup
    // cannot match the code that was sent.
    String smsVerifyCodeId = rspKeycloakUser.getUniqueIdentifier() + "_" + smsActionId;
    String smsVerifyCodeMobilePhoneNumber = mobilePhoneNumber;
    // Null means "use the stored phone"; an empty string is passed through as given.
    if(smsVerifyCodeMobilePhoneNumber == null) {
      smsVerifyCodeMobilePhoneNumber = rspKeycloakUser.getPhone();
    }
    t.info("smsVerifyCodeId: " + smsVerifyCodeId);
    t.info("smsVerifyCodeMobilePhoneNumber: " + smsVerifyCodeMobilePhoneNumber);
    t.info("smsActionId: " + smsActionId);
    t.info("smsConfigName: " + smsConfigName);
    SmsVerifyCodeRq rqSmsVerifyCode = new SmsVerifyCodeRq();
    rqSmsVerifyCode.setId(smsVerifyCodeId);
    rqSmsVerifyCode.setMobilePhoneNumber(smsVerifyCodeMobilePhoneNumber);
    rqSmsVerifyCode.setVerificationCode(verificationCode);
    rqSmsVerifyCode.setContext(CONTEXT);
    rqSmsVerifyCode.setConfigName(smsConfigName);
    // Asks the SMS plugin to invalidate the code once it has been validated, so each sent code is
    // meant to be checked a single time.
    rqSmsVerifyCode.setInvalidateAfterValidation(true);
    SmsVerifyCodeRsp rspSmsVerifyCode = smsEbp.verifyCode(rqSmsVerifyCode, t);
    
    return rspSmsVerifyCode.getVerificationCodeResult();
  }
  
  /**
   * Issues a SAML artifact that records a phone change. It loads the signing key and certificate
   * from the configured keystore alias, builds an issue client from the endpoint, issuer,
   * destination and assertion consumer URL, and sends three claims: purpose PHONECHANGE, the
   * user's unique identifier and the new number. It returns the artifact id from the issue call.
   */
  protected String cachePhoneNumberChangeInformation(final SamlArtifactCache config, final String uniqueIdentifier, final String newMobilePhoneNumber, STLSoap t) throws Exception
  {
    final KeyStoreCfg ks = config.getKeystore();
    
    // The casts need the alias to hold a private key and an X.509 certificate; a different entry
    // type fails here with a ClassCastException.
    final PrivateKey signingKey = (PrivateKey) ks.keyStore().getKey(ks.keyStoreAlias(), ks.keyStorePwd().toCharArray());
    final X509Certificate signingCertificate = (X509Certificate) ks.keyStore().getCertificate(ks.keyStoreAlias());
    final WSE endpointIssue = config.getEndpointIssue();
		final String issuer = config.getArtifactIssuer();
		final String destination = config.getArtifactDestination();
		final String assertionConsumerServiceURL = config.getArtifactAssertionConsumerServiceUrl();
    final SamlArtifiactIssueClient issueClient = new SamlArtifiactIssueClient(endpointIssue, assertionConsumerServiceURL, issuer, destination, signingKey, signingCertificate);
    
    final List<ClaimTypeContent> claimsContent = new ArrayList<>();
    claimsContent.add(ArtifactClaim.PURPOSE_OF_USE.createClaim(ArtifactPurposeOfUse.PHONECHANGE.name()));
    claimsContent.add(ArtifactClaim.UNIQUE_IDENTIFIER.createClaim(uniqueIdentifier));
    claimsContent.add(ArtifactClaim.NEW_PHONE.createClaim(newMobilePhoneNumber));
    // Any failure in signing or issuing propagates as a plain Exception, which the calling update
    // method wraps.
    String artifact = issueClient.execute(claimsContent, t);
    t.info("ArtifactId: " + artifact);
    return artifact;
  }
  
  /**
   * Identical to the phone variant except that the purpose claim is EMAILCHANGE and the third
   * claim carries the new email address.
   */
  protected String cacheEmailChangeInformation(final SamlArtifactCache config, final String uniqueIdentifier, final String newEmail, STLSoap t) throws Exception
  {
    final KeyStoreCfg ks = config.getKeystore();
    
    final PrivateKey signingKey = (PrivateKey) ks.keyStore().getKey(ks.keyStoreAlias(), ks.keyStorePwd().toCharArray());
    final X509Certificate signingCertificate = (X509Certificate) ks.keyStore().getCertificate(ks.keyStoreAlias());
    final WSE endpointIssue = config.getEndpointIssue();
		final String issuer = config.getArtifactIssuer();
		final String destination = config.getArtifactDestination();
		final String assertionConsumerServiceURL = config.getArtifactAssertionConsumerServiceUrl();
    final SamlArtifiactIssueClient issueClient = new SamlArtifiactIssueClient(endpointIssue, assertionConsumerServiceURL, issuer, destination, signingKey, signingCertificate);
    
    final List<ClaimTypeContent> claimsContent = new ArrayList<>();
    claimsContent.add(ArtifactClaim.PURPOSE_OF_USE.createClaim(ArtifactPurposeOfUse.EMAILCHANGE.name()));
    claimsContent.add(ArtifactClaim.UNIQUE_IDENTIFIER.createClaim(uniqueIdentifier));
    claimsContent.add(ArtifactClaim.NEW_EMAIL.createClaim(newEmail));
    String artifact = issueClient.execute(claimsContent, t);
    t.info("ArtifactId: " + artifact);
    return artifact;
  }
  
  /**
   * Sends one templated email through the email plugin under its own "SendEmail" trace part. The
   * template named by the configuration receives the given key/value map.
   */
  protected void sendEmail(String emailConfigVerification, String email, HashMap<String, String> templateValues, STLSoap t) throws EhrException
  {
    t.startPart(getClass(), "SendEmail");
    try {    
      t.info("emailConfigVerification: " + emailConfigVerification);
      // A missing or whitespace-only configuration name is treated as a configuration error before
      // the email plugin is touched.
      if(emailConfigVerification == null || emailConfigVerification.trim().isEmpty()) {
        throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No EmailConfigVerification configured!");
      }
      
      EmailEBPAccess emailEbp = (EmailEBPAccess) getSession().getPluginAccess("EmailEBP");
      EmailSendRq rqSendEmail = new EmailSendRq();
      rqSendEmail.setConfigName(emailConfigVerification);
      rqSendEmail.setEmail(email);
      rqSendEmail.setTemplateValues(templateValues);
      emailEbp.sendEmail(rqSendEmail, t);
    } finally {
      t.stopActPart();
    }
  }

  /**
   * Used by the {@link #_checkEmailExec} Phase, performs checks and returns if the given {@code email} is available or not.
   * An email is available if:<br>
   * <ul>
   *   <li>no user using this email currently exists.</li>
   * </ul>
   * The email is NOT validated in any way, the given string is used as given. 
   * 
   * @param rq The {@link UserProfileCheckEmailRq request object} that contains the {@code email} address to check for availability.
   * @param t  The {@link STLSoap activation part} used for this operation.
   * @return The {@link UserProfileCheckRsp response object} that contains a flag if the given email address is available within the current system.
   * @throws EhrException If the user lookup fails or another problem occurs.
   */
  private UserProfileCheckRsp _checkEmail(UserProfileCheckEmailRq rq, STLSoap t) throws EhrException
  {
    // This method opens no trace part of its own and is called both as a phase and from inside
    // _updateEmail.
    t.info("UserProfileHandler -> ############ checkEmail ############ rq :" + rq);
    UserProfileCheckRsp rsp = null;
    try {
      UserProfileEBPCfg config = getCfg();
      final String email = rq.getEmail();
      t.info("email" + email);
      // Starts as not available; the only way to report true outside mock mode is the
      // WrongUserException case below.
      boolean emailAvailable = false;
      
      boolean useMock = getCfg().isUseMock();
      t.info("useMock: " + useMock);
      if(!useMock) {
        t.startPart(getClass(), "getUserForEmail");
        try {
		      KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");
		      KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
		    	rqKeycloakUser.setMail(email);
		      KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForEMail(rqKeycloakUser, t);
		      // Assigns the value it already had, so any returned lookup result, including null,
		      // leaves the address reported as not available.
		      if (rspKeycloakUser != null && rspKeycloakUser.getMail() != null && !rspKeycloakUser.getMail().trim().isEmpty()) {
		        emailAvailable = false;
		      }
        } catch (EhrException e) {
          // no user found for this email
          if(WrongUserException.class.getName().equals(e.getOriExceptionType())) {
            emailAvailable = true;
          } else {
            throw e;
          }
        } finally {
          t.stopActPart();
        }
      } else {
        // Mock mode sleeps one second and then reports the configured isCheckEmailReturn value, so
        // a test run can choose either outcome.
        Thread.sleep(1000);
        boolean mockValueToReturn = config.isCheckEmailReturn();
        t.debug("Configured mock value to return: " + mockValueToReturn);
        emailAvailable = mockValueToReturn;
      }
      
      // Built only after the nested part is closed, so a rethrown lookup error never produces a
      // response.
      rsp = new UserProfileCheckRsp(emailAvailable);
      return rsp;
    } catch (Exception e) {
      // Add the exception to the translation log
      t.addException(STLLevel.ERROR, new STLException(e));
      // The exception code should be replace by a fitting EhrExceptionCode that contains the correct technical error code and base descriptive text
      throw new  EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
    }
  }
  
  /**
   * See {@link #_checkEmail(UserProfileCheckEmailRq, STLSoap)} for more details.
   */
  private SHandlerExecRspRq<UserProfileCheckRsp, UserProfileCheckEmailRq> _checkEmailExec = new SHandlerExecRspRq<UserProfileCheckRsp, UserProfileCheckEmailRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_CHECK_EMAIL))
  {
    // HANDLE_CHECK_EMAIL is declared below this field, but as a static compile-time constant it
    // already has its value when this instance field is built. Unlike most exec objects here, this
    // one wraps an SExecPlanSessionNoRqValidation plan.
    @Override
    protected UserProfileCheckRsp exec(UserProfileCheckEmailRq rq, STLSoap t) throws Exception
    {
      return _checkEmail(rq, t);
    }
  };

  /** Identifier of the {@link #getCheckEmailExec() check email} phase. */
  public static final String HANDLE_CHECK_EMAIL = "checkEmail";
  /**
   * A check if the provided email address can be used for the current user or if it is already in use.
   * 
   * @return The {@link SHandlerExecRspRq execution} object used to validate and perform the email check call.
   */
  public SHandlerExecRspRq<UserProfileCheckRsp, UserProfileCheckEmailRq> getCheckEmailExec()
  {
    return _checkEmailExec;
  }
    
  /**
   * Used by the {@link #_checkPhoneNumberExec} Phase, performs checks and returns if the given {@code phoneNumber} is available or not.
   * An phoneNumber is available if:<br>
   * <ul>
   *   <li>no user using this phoneNumber currently exists.</li>
   * </ul>
   * The phoneNumber is NOT validated in any way, the given string is used as given. 
   * 
   * @param rq The {@link UserProfileCheckPhoneNumberRq request object} that contains the {@code phoneNumber} to check for availability.
   * @param t  The {@link STLSoap activation part} used for this operation.
   * @return The {@link UserProfileCheckRsp response object} that contains a flag if the given phoneNumber is available within the current system.
   * @throws EhrException If the user lookup fails or another problem occurs.
   */
  private UserProfileCheckRsp _checkPhoneNumber(UserProfileCheckPhoneNumberRq rq, STLSoap t) throws EhrException
  {
    // Mirrors _checkEmail: it searches by phone instead of mail, and mock mode uses the
    // isCheckPhoneNumberReturn setting.
    t.info("UserProfileHandler -> ############ checkPhoneNumber ############ rq :" + rq);
    UserProfileEBPCfg config = getCfg();
    UserProfileCheckRsp rsp = null;
    try {
    	String phoneNumber = rq.getPhoneNumber();
      t.info("phoneNumber: " + phoneNumber);
      boolean phoneNumberAvailable = false;
      
      boolean useMock = config.isUseMock();
      t.info("useMock: " + useMock);
      if(!useMock) {
        t.startPart(getClass(), "getUserForPhone");
        try {
		      KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");
		      KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
		      rqKeycloakUser.setPhone(phoneNumber);
		      KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForPhone(rqKeycloakUser, t);
		      // As in the email check, a returned user, or null, keeps the number reported as not
		      // available.
		      if (rspKeycloakUser != null && rspKeycloakUser.getPhone() != null && !rspKeycloakUser.getPhone().trim().isEmpty()) {
		        phoneNumberAvailable = false;
		      }
        } catch (EhrException e) {
          // no user found for this phone number
          if(WrongUserException.class.getName().equals(e.getOriExceptionType())) {
            // The number is only reported as available when the lookup fails with an EhrException
            // whose original type is WrongUserException.
            phoneNumberAvailable = true;
          } else {
            throw e;
          }
        } finally {
          t.stopActPart();
        }
      } else {
        // The one-second mock delay stands in for the remote lookup, and the result comes from
        // configuration.
        Thread.sleep(1000);
        boolean mockValueToReturn = config.isCheckPhoneNumberReturn();
        t.debug("Configured mock value to return: " + mockValueToReturn);
        phoneNumberAvailable = mockValueToReturn;
      }
        
      rsp = new UserProfileCheckRsp(phoneNumberAvailable);
      return rsp;
    } catch (Exception e) {
      // Add the exception to the translation log
      t.addException(STLLevel.ERROR, new STLException(e));
      // The exception code should be replace by a fitting EhrExceptionCode that contains the correct technical error code and base descriptive text
      throw new  EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
    }
  }
  
  /**
   * See {@link #_checkPhoneNumber(UserProfileCheckPhoneNumberRq, STLSoap)} for more details.
   */
  private SHandlerExecRspRq<UserProfileCheckRsp, UserProfileCheckPhoneNumberRq> _checkPhoneNumberExec = new SHandlerExecRspRq<UserProfileCheckRsp, UserProfileCheckPhoneNumberRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_CHECK_PHONE_NUMBER))
  {
    // Built on the same no-request-validation plan wrapper as _checkEmailExec, with its handle
    // constant declared below.
    @Override
    protected UserProfileCheckRsp exec(UserProfileCheckPhoneNumberRq rq, STLSoap t) throws Exception
    {
      return _checkPhoneNumber(rq, t);
    }
  };

  /** Identifier of the {@link #getCheckPhoneNumberExec() check PhoneNumber} phase. */
  public static final String HANDLE_CHECK_PHONE_NUMBER = "checkPhoneNumber";
  /**
   * A check if the provided PhoneNumber can be used for the current user or if it is already in use.
   * 
   * @return The {@link SHandlerExecRspRq execution} object used to validate and perform the PhoneNumber check call.
   */
  public SHandlerExecRspRq<UserProfileCheckRsp, UserProfileCheckPhoneNumberRq> getCheckPhoneNumberExec()
  {
    return _checkPhoneNumberExec;
  }
  
  private static final String HANDLE_WAIT_FOR_EMAIL_CHANGE = "waitForEmailChange";
  
  /**
   * Blocks for up to the configured number of seconds for the email change started by
   * _updateEmail, using the ACTION_ID_CHANGE_EMAIL prefix.
   */
  private UserProfileWaitForDataChangeRsp _waitForEmailChange(STLSoap t) throws EhrException 
  {
    t.startPart(getClass(), "waitForEmailChange");
    try {
    	UserProfileEBPCfg config = getCfg();
    	
    	int waitForTimeInSeconds = config.getWaitForChangeEmailInSeconds();
    	t.info("waitForTimeInSeconds: " + waitForTimeInSeconds);
			// The prefix is joined directly to the user's unique identifier in waitForDataChange,
			// so any code completing this wait must use the same prefix.
			return waitForDataChange("ACTION_ID_CHANGE_EMAIL", waitForTimeInSeconds, t);
    } finally {
      t.stopActPart();
    }
  }

  private SHandlerExecRsp<UserProfileWaitForDataChangeRsp> _waitForEmailChangeExec = new SHandlerExecRsp<UserProfileWaitForDataChangeRsp>(this, HANDLE_WAIT_FOR_EMAIL_CHANGE)
  {
    @Override
    protected UserProfileWaitForDataChangeRsp exec(STLSoap t) throws Exception
    {
      return _waitForEmailChange(t);
    }
  };

  public SHandlerExecRsp<UserProfileWaitForDataChangeRsp> getWaitForEmailChangeExec()
  {
    return _waitForEmailChangeExec;
  }
  
  private static final String HANDLE_WAIT_FOR_PHONE_NUMBER_CHANGE = "waitForPhoneNumberChange";
  
  /**
   * Same as _waitForEmailChange but with the ACTION_ID_CHANGE_PHONE prefix and the phone-change
   * timeout; the timeout is not written to the trace here.
   */
  private UserProfileWaitForDataChangeRsp _waitForPhoneNumberChange(STLSoap t) throws EhrException 
  {
    t.startPart(getClass(), HANDLE_WAIT_FOR_PHONE_NUMBER_CHANGE);
    try {
    	UserProfileEBPCfg config = getCfg();
    	
    	int waitForTimeInSeconds = config.getWaitForChangePhoneNumberInSeconds();
			return waitForDataChange("ACTION_ID_CHANGE_PHONE", waitForTimeInSeconds, t);
    } finally {
      t.stopActPart();
    }
  }

  private SHandlerExecRsp<UserProfileWaitForDataChangeRsp> _waitForPhoneNumberChangeExec = new SHandlerExecRsp<UserProfileWaitForDataChangeRsp>(this, HANDLE_WAIT_FOR_PHONE_NUMBER_CHANGE)
  {
    @Override
    protected UserProfileWaitForDataChangeRsp exec(STLSoap t) throws Exception
    {
      return _waitForPhoneNumberChange(t);
    }
  };

  public SHandlerExecRsp<UserProfileWaitForDataChangeRsp> getWaitForPhoneNumberChangeExec()
  {
    return _waitForPhoneNumberChangeExec;
  }
  
  /**
   * Registers an AsynchronousActionWait for the current session and user in the singleton wait
   * map, then blocks the calling thread on it. It returns whether the action was done, or rethrows
   * an exception stored in the wait.
   */
  protected UserProfileWaitForDataChangeRsp waitForDataChange(String actionWaitTypeId, int waitForTimeInSeconds, STLSoap t) throws EhrException
  {
    t.startPart(getClass(), "waitForDataChange");
    t.info("actionWaitTypeId: " + actionWaitTypeId);
    t.info("waitForTimeInSeconds: " + waitForTimeInSeconds);
    try {
    	String sessionId = getSession().getSessionId();
      t.info("sessionId: " + sessionId);
      KeycloakUserResponse keycloakUserResponse = _getUser(t);
      String uniqueIdentifier = keycloakUserResponse.getUniqueIdentifier();
      t.info("uniqueIdentifier: " + uniqueIdentifier);
      // No separator is added: prefix ACTION_ID_CHANGE_EMAIL with identifier 1357908642 gives
      // ACTION_ID_CHANGE_EMAIL1357908642.
      String actionId = actionWaitTypeId + uniqueIdentifier;
      t.info("actionId: " + actionId);
      
    	// Carries the session id as well as the action id, and the configured seconds as its time
    	// limit.
    	AsynchronousActionWait actionWait = new AsynchronousActionWait(actionId, sessionId, 
					waitForTimeInSeconds, TimeUnit.SECONDS);
    	// The wait is added to the map before blocking, so it is already registered while this
    	// thread waits.
    	AsynchronousActionWaitMap.getInstance().add(actionWait);
    	
      t.info("waitForAction: " + actionWait.getTimeValue() + " " + actionWait.getTimeUnit().name());
      // Blocks this request thread; the two calls below read the outcome only after the wait
      // returns.
      actionWait.waitForAction();
      Throwable actionException = actionWait.getException();
      // A stored exception becomes an EhrException whose code uses the exception's full and simple
      // class names, with the original kept as the cause.
      if(actionException != null) {
        throw new EhrException(new EhrExceptionCode(actionException.getClass().getName(), actionException.getClass().getSimpleName()), actionException);
      }
      // False here means the wait ended without the action being marked done, for example when the
      // time limit ran out.
      boolean isDone = actionWait.isDone();
      t.info("isDone: " + isDone);
			return new UserProfileWaitForDataChangeRsp(isDone);
    } finally {
      t.stopActPart();
    }
  }
}
