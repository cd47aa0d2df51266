/*
 * Holds the user-profile plugin's settings, read from the code-system configuration. Each setting
 * has a static descriptor that gives its attribute name, owner class, resolver, declared default
 * and description. afterInitCS first runs the base initialisation, then reads every descriptor
 * against this instance and copies each value into a protected field, which the getters return.
 * The static block runs before the descriptors because Java initialises statics in source order.
 * init, called from the creator's initCOB, sets up SamlArtifactCache.
 */
package com.lanbelor.ehr.base.plugin.userprofile;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.saml.artifact.config.SamlArtifactCache;

public class UserProfileEBPCfg extends EhrConfigBaseCS {

	private static final long serialVersionUID = -2479744969718285395L;
	
	// the class definition has to be registered before the attribute configs are created
	static {
		COBClassModel.instance().addClassDef("UserProfileEBP", UserProfileEBPCfg.class, "UserProfileEBPCfg");
	}
	
	/**
	 * The fourth argument is the declared default. Here it is false, so mock mode stays off unless
	 * configured; the description marks the setting for local testing.
	 */
	private static final AttrCfgBool useMockCfg = new AttrCfgBool(
			"useMock"
			, UserProfileEBPCfg.class
			, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
			, false
			, false
			, "LOCAL TESTING");
	
	/**
	 * General SMS configuration name, default null. The next three descriptors name separate SMS
	 * configurations for the password, phone-number and email changes, and each also defaults to
	 * null.
	 */
	private static final AttrCfgStr smsConfigNameCfg = new AttrCfgStr(
			"smsConfigName"
			, UserProfileEBPCfg.class
			, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
			, null
			, false
			, "The config to use");
	
	private static final AttrCfgStr smsConfigNamePasswordChangeCfg = new AttrCfgStr(
			"smsConfigNamePasswordChange"
			, UserProfileEBPCfg.class
			, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
			, null
			, false
			, "The sms config name to use for the password change");
	
	private static final AttrCfgStr smsConfigNamePhoneNumberChangeCfg = new AttrCfgStr(
			"smsConfigNamePhoneNumberChange"
			, UserProfileEBPCfg.class
			, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
			, null
			, false
			, "The sms config name to use for the phone number change");
	
	private static final AttrCfgStr smsConfigNameEmailChangeCfg = new AttrCfgStr(
			"smsConfigNameEmailChange"
			, UserProfileEBPCfg.class
			, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
			, null
			, false
			, "The sms config name to use for the email change");
	
	/**
	 * Boolean, declared default false; it is copied into verificationCodeRequired.
	 */
	private static final AttrCfgBool verificationCodeRequiredCfg = new AttrCfgBool(
			"verificationCodeRequired"
			, UserProfileEBPCfg.class
			, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
			, false
			, false
			, "If a SMS verfication is required");
	
	/**
	 * This descriptor resolves an object, not a plain value. An indexed filter on
	 * "samlArtifactCachePhoneNumberChange" selects a SamlArtifactCache, with null in the default
	 * position; the email-change descriptor below works the same way.
	 */
	private static final COBCfg<SamlArtifactCache> samlArtifactCachePhoneNumberChangeCfg = new COBCfg<SamlArtifactCache>(
			new COBIteratorFilterIndexed("samlArtifactCachePhoneNumberChange")
			, UserProfileEBPCfg.class
			, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
			, SamlArtifactCache.class
			, null
			, false
			, "Saml artifact cache for the phone number change");
	
	private static final COBCfg<SamlArtifactCache> samlArtifactCacheEmailChangeCfg = new COBCfg<SamlArtifactCache>(
			new COBIteratorFilterIndexed("samlArtifactCacheEmailChange")
			, UserProfileEBPCfg.class
			, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
			, SamlArtifactCache.class
			, null
			, false
			, "Saml artifact cache for the email change");
	
	/**
	 * String attributes for email configurations tied to phone-number and email change
	 * verification; both default to null.
	 */
	private static final AttrCfgStr emailConfigVerificationPhoneNumberChangeCfg = new AttrCfgStr(
			"emailConfigVerificationPhoneNumberChange"
			, UserProfileEBPCfg.class
			, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
			, null
			, false
			, "The sms config name to use for the phone number change");
	
	private static final AttrCfgStr emailConfigVerificationEmailChangeCfg = new AttrCfgStr(
			"emailConfigVerificationEmailChange"
			, UserProfileEBPCfg.class
			, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
			, null
			, false
			, "The sms config name to use for the email change");
	
	/**
	 * This setting and checkPhoneNumberReturn hold fixed boolean results for the two check
	 * operations in local testing. Both default to false.
	 */
	private static final AttrCfgBool checkEmailReturnCfg = new AttrCfgBool(
			"checkEmailReturn"
			, UserProfileEBPCfg.class
			, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
			, false
			, false
			, "LOCAL TESTING. The value to return for 'checkEmail'");
	
	private static final AttrCfgBool checkPhoneNumberReturnCfg = new AttrCfgBool(
			"checkPhoneNumberReturn"
			, UserProfileEBPCfg.class
			, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
			, false
			, false
			, "LOCAL TESTING. The value to return for 'checkPhone'");
	
	/**
	 * The two uniqueness settings default to true. They are the only boolean settings here that
	 * are on unless configured otherwise.
	 */
	private static final AttrCfgBool checkUniqueEmailCfg = new AttrCfgBool(
			"checkUniqueEmail"
			, UserProfileEBPCfg.class
			, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
			, true
			, false
			, "Indicates if the email should be unique.");
	
	private static final AttrCfgBool checkUniquePhoneNumberCfg = new AttrCfgBool(
			"checkUniquePhoneNumber"
			, UserProfileEBPCfg.class
			, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
			, true
			, false
			, "Indicates if the phone number should be unique.");
	
	/**
	 * Wait limits for the two waitFor operations, each with a declared default of 600 seconds,
	 * which is ten minutes.
	 */
	private static final AttrCfgInt waitForChangeEmailInSecondsCfg = new AttrCfgInt(
			"waitForChangeEmailInSeconds"
			, UserProfileEBPCfg.class
			, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
			, 600
			, false
			, "How many seconds the waitFor mechanism waits.");
	
	private static final AttrCfgInt waitForChangePhoneNumberInSecondsCfg = new AttrCfgInt(
			"waitForChangePhoneNumberInSeconds"
			, UserProfileEBPCfg.class
			, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
			, 600
			, false
			, "How many seconds the waitFor mechanism waits.");
	
	/**
	 * Regular expression for email addresses, default null; this class only stores it.
	 */
	private static final AttrCfgStr emailRegexCfg = new AttrCfgStr(
			"emailRegex"
			, UserProfileEBPCfg.class
			, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
			, null
			, false
			, "The regex for the email.");
	
	public static void init() {
		SamlArtifactCache.init();
	}

	/**
	 * These initialisers apply only until afterInitCS overwrites them. The two wait fields start
	 * at -1 rather than the declared 600, so reading them before initialisation gives -1.
	 */
	protected boolean useMock = false;
	protected String smsConfigName = null;
	protected String smsConfigNamePasswordChange = null;
	protected String smsConfigNamePhoneNumberChange = null;
	protected String smsConfigNameEmailChange = null;
	protected boolean verificationCodeRequired = false;
	protected SamlArtifactCache samlArtifactCachePhoneNumberChange = null;
	protected SamlArtifactCache samlArtifactCacheEmailChange = null;
	protected String emailConfigVerificationPhoneNumberChange = null;
	protected String emailConfigVerificationEmailChange = null;
	protected boolean checkEmailReturn = false;
	protected boolean checkPhoneNumberReturn = false;
	protected boolean checkUniqueEmail = true;
	protected boolean checkUniquePhoneNumber = true;
	protected int waitForChangeEmailInSeconds = -1;
	protected int waitForChangePhoneNumberInSeconds = -1;
	protected String emailRegex = null;
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		// Base initialisation runs before any value is read. A new setting needs three parts: a
		// descriptor, a field and a line here. Without the line, its getter keeps returning the
		// field initialiser.
		super.afterInitCS();
		
		useMock = useMockCfg.value(this);
		smsConfigName = smsConfigNameCfg.value(this);
		smsConfigNamePasswordChange = smsConfigNamePasswordChangeCfg.value(this);
		smsConfigNamePhoneNumberChange = smsConfigNamePhoneNumberChangeCfg.value(this);
		smsConfigNameEmailChange = smsConfigNameEmailChangeCfg.value(this);
		verificationCodeRequired = verificationCodeRequiredCfg.value(this);
		samlArtifactCachePhoneNumberChange = samlArtifactCachePhoneNumberChangeCfg.value(this);
		samlArtifactCacheEmailChange = samlArtifactCacheEmailChangeCfg.value(this);
		emailConfigVerificationPhoneNumberChange = emailConfigVerificationPhoneNumberChangeCfg.value(this);
		emailConfigVerificationEmailChange = emailConfigVerificationEmailChangeCfg.value(this);
		checkEmailReturn = checkEmailReturnCfg.value(this);
		checkPhoneNumberReturn = checkPhoneNumberReturnCfg.value(this);
		checkUniqueEmail = checkUniqueEmailCfg.value(this);
		checkUniquePhoneNumber = checkUniquePhoneNumberCfg.value(this);
		waitForChangeEmailInSeconds = waitForChangeEmailInSecondsCfg.value(this);
		waitForChangePhoneNumberInSeconds = waitForChangePhoneNumberInSecondsCfg.value(this);
		emailRegex = emailRegexCfg.value(this);
	}

	/**
	 * Getters return the values copied in afterInitCS and do not re-read the configuration.
	 */
	public boolean isUseMock() {
		return useMock;
	}
	
	public String getSmsConfigName() {
		return smsConfigName;
	}
	
	public String getSmsConfigNamePasswordChange() {
		return smsConfigNamePasswordChange;
	}
	
	public String getSmsConfigNamePhoneNumberChange() {
		return smsConfigNamePhoneNumberChange;
	}
	
	public String getSmsConfigNameEmailChange() {
		return smsConfigNameEmailChange;
	}
	
	public boolean isVerificationCodeRequired() {
		return verificationCodeRequired;
	}

	public SamlArtifactCache getSamlArtifactCachePhoneNumberChange() {
		return samlArtifactCachePhoneNumberChange;
	}

	public SamlArtifactCache getSamlArtifactCacheEmailChange() {
		return samlArtifactCacheEmailChange;
	}

	public String getEmailConfigVerificationPhoneNumberChange() {
		return emailConfigVerificationPhoneNumberChange;
	}
	
	public String getEmailConfigVerificationEmailChange() {
		return emailConfigVerificationEmailChange;
	}
	
	public boolean isCheckEmailReturn() {
		return checkEmailReturn;
	}

	public boolean isCheckPhoneNumberReturn() {
		return checkPhoneNumberReturn;
	}
	
	public boolean isCheckUniqueEmail() {
		return checkUniqueEmail;
	}
	
	public boolean isCheckUniquePhoneNumber() {
		return checkUniquePhoneNumber;
	}
	
	/**
	 * Returns -1 before afterInitCS has run; after that it returns the configured value, 600 by
	 * default.
	 */
	public int getWaitForChangeEmailInSeconds() {
		return waitForChangeEmailInSeconds;
	}
	
	public int getWaitForChangePhoneNumberInSeconds() {
		return waitForChangePhoneNumberInSeconds;
	}
	
	public String getEmailRegex() {
		return emailRegex;
	}
	
}
