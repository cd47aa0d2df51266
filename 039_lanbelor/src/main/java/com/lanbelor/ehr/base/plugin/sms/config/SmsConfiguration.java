/*
 * Describes one SMS configuration entry. Each attribute is declared once as a static code-system
 * descriptor giving its attribute name, resolver mode and help text, and afterInitCS copies every
 * resolved value into a matching instance field. The getters serve those cached copies, so they
 * are meaningful only after afterInitCS has run. The endpoint comes from an indexed child named
 * endpointSms rather than a plain attribute. Only the resend count and the block time have
 * setters, which change the cached copy without touching the descriptors.
 */
package com.lanbelor.ehr.base.plugin.sms.config;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;

public class SmsConfiguration extends CI {

	private static final long serialVersionUID = 3443695353837489568L;

	/**
	 * The body is empty, but calling it forces class initialization, so the static block registers
	 * SmsConfiguration with the class model. SmsEBPCfg calls it from its own static block.
	 */
	public static void init() {
	}

	static {

		// init CS-Model
		COBClassModel.instance().addClassDef("SmsConfiguration", SmsConfiguration.class, "SmsConfiguration");
	}

	private static final AttrCfgStr nameCfg = new AttrCfgStr("name", SmsConfiguration.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The name of this configuration");
	
	/**
	 * Unlike the other descriptors, this is a COBCfg over an indexed child. It resolves to a WSE
	 * object for the SMS server endpoint instead of a scalar attribute.
	 */
	private static final COBCfg<WSE> endpointSmsCfg = new COBCfg<WSE>(new COBIteratorFilterIndexed("endpointSms"),
			SmsConfiguration.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "Endpoint to SMS-Server to send SMSs");
	
	private static final AttrCfgBool verificationCodeRequiredCfg = new AttrCfgBool("verificationCodeRequired",
			SmsConfiguration.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false,
			"If a SMS verfication is required is required");
	
	/**
	 * The int argument 300000 is in milliseconds, that is 300 seconds or five minutes. The
	 * block-time descriptor below carries the same figure.
	 */
	private static final AttrCfgInt verificationCodeValidityTimeMillisecondsCfg = new AttrCfgInt("verificationCodeValidityTimeMilliseconds",
			SmsConfiguration.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 300000, false, "How long the verification code is valid after its creation in ms");
	
	private static final AttrCfgStr verificationCodeOriginatorCfg = new AttrCfgStr("verificationCodeOriginator", SmsConfiguration.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The originator to set for the sent sms.");
	
	private static final AttrCfgStr smsTextCfg = new AttrCfgStr("smsText", SmsConfiguration.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The text to send via sms.");

	private static final AttrCfgBool useSmsEndpointCfg = new AttrCfgBool("useSmsEndpoint",
			SmsConfiguration.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false,
			"If a SMS verfication is required is required");
	
	private static final AttrCfgBool verificationCodeEnabledCfg = new AttrCfgBool("verificationCodeEnabled",
			SmsConfiguration.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false,
			"If the SMS verfication functionality is enabled");
	
	/**
	 * The retry, resend and digit descriptors are ints given 5, 5 and 6 as constructor values.
	 * urlParameterEncoding is given the charset name UTF-8.
	 */
	private static final AttrCfgInt verificationCodeRetriesCfg = new AttrCfgInt("verificationCodeRetries", SmsConfiguration.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 5, false, "How often the code can be entered before invalidating it");
	
	private static final AttrCfgStr urlParameterEncodingCfg = new AttrCfgStr("urlParameterEncoding", SmsConfiguration.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "UTF-8", false, "How to encode the url parameters");
	
	private static final AttrCfgInt verificationCodeDigitsCfg = new AttrCfgInt("verificationCodeDigits", SmsConfiguration.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 6, false, "How many digits the generated code should have");
	
	private static final AttrCfgInt verificationCodeResendsCfg = new AttrCfgInt("verificationCodeResends", SmsConfiguration.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 5, false, "How often a code can be resend");
	
	private static final AttrCfgInt verificationCodeBlockTimeMillisecondsCfg = new AttrCfgInt("verificationCodeBlockTimeMilliseconds",
			SmsConfiguration.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 300000, false, "How long the user should be blocked");
	
	/**
	 * Field initializers apply only until afterInitCS runs. Reading through getters earlier would
	 * return, for example, -1 for both millisecond times and null for the endpoint.
	 */
	protected String name = null;
	protected WSE endpointSms = null;
	protected boolean verificationCodeRequired = false;
	protected int verificationCodeValidityTimeMilliseconds = -1;
	protected String verificationCodeOriginator = null;
	protected boolean useSmsEndpoint = false;
	protected boolean verificationCodeEnabled = false;
	protected String smsText = null;
	protected int verificationCodeRetries = 0;
	protected String urlParameterEncoding = null;
	protected int verificationCodeDigits = 6;
	protected int verificationCodeResends = 0;
	protected int verificationCodeBlockTimeMilliseconds = -1;
	
	@Override
	public void afterInitCS() throws CodeSystemException {

		// super.afterInitCS() runs first, so the base class completes its own step before the
		// descriptors read values from this object.
		super.afterInitCS();

		name = (String) nameCfg.value(this);
		endpointSms = (WSE) endpointSmsCfg.value(this);
		// The Boolean and Integer casts unbox into primitive fields. Each of those attributes must
		// resolve to a non-null value, or the assignment throws NullPointerException, whereas the
		// String and WSE fields accept null.
		verificationCodeRequired = (Boolean) verificationCodeRequiredCfg.value(this);
		verificationCodeValidityTimeMilliseconds = (Integer) verificationCodeValidityTimeMillisecondsCfg.value(this);
		verificationCodeOriginator = (String) verificationCodeOriginatorCfg.value(this);
		useSmsEndpoint = (Boolean) useSmsEndpointCfg.value(this);
		verificationCodeEnabled = (Boolean) verificationCodeEnabledCfg.value(this);
		smsText = (String) smsTextCfg.value(this);
		verificationCodeRetries = (Integer) verificationCodeRetriesCfg.value(this);
		urlParameterEncoding = (String) urlParameterEncodingCfg.value(this);
		verificationCodeDigits = (Integer) verificationCodeDigitsCfg.value(this);
		verificationCodeResends = (Integer) verificationCodeResendsCfg.value(this);
		verificationCodeBlockTimeMilliseconds = (Integer) verificationCodeBlockTimeMillisecondsCfg.value(this);
	}

	public WSE getEndpointSms() {
		return endpointSms;
	}

	public boolean isVerificationCodeRequired() {
		return verificationCodeRequired;
	}

	public int getVerificationCodeValidityTimeMilliseconds() {
		return verificationCodeValidityTimeMilliseconds;
	}
	
	public String getVerificationCodeOriginator() {
		return verificationCodeOriginator;
	}

	public boolean isUseSmsEndpoint() {
		return useSmsEndpoint;
	}

	public boolean isVerificationCodeEnabled() {
		return verificationCodeEnabled;
	}
	
	public String getSmsText() {
		return smsText;
	}

	public int getVerificationCodeRetries() {
		return verificationCodeRetries;
	}
	
	public String getUrlParameterEncoding() {
		return urlParameterEncoding;
	}
	
	public int getVerificationCodeDigits() {
		return verificationCodeDigits;
	}
	
	public int getVerificationCodeResends() {
		return verificationCodeResends;
	}

	/**
	 * Overwrites the value loaded in afterInitCS for this instance only. A later afterInitCS call
	 * would replace it again with the configured value.
	 */
	public void setVerificationCodeResends(int verificationCodeResends) {
		this.verificationCodeResends = verificationCodeResends;
	}

	public int getVerificationCodeBlockTimeMilliseconds() {
		return verificationCodeBlockTimeMilliseconds;
	}

	/**
	 * Works like the resend setter: it changes only this object's cached block time, in
	 * milliseconds, until afterInitCS runs again.
	 */
	public void setVerificationCodeBlockTimeMilliseconds(int verificationCodeBlockTimeMilliseconds) {
		this.verificationCodeBlockTimeMilliseconds = verificationCodeBlockTimeMilliseconds;
	}
}
