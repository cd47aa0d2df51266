package com.lanbelor.ehr.base.plugin.sms.data;

public class SmsVerifyCodeRq extends SmsRq {
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -9190193155230646867L;
	
	/**
	 * Stores the verification code that will be checked
	 */
	protected String verificationCode = null;
	
	/**
	 * A flag that indicates if the user's verification code should be immediately discarded after the verification
	 */
	protected boolean invalidateAfterValidation = false;
	
	public SmsVerifyCodeRq() {
		super();
	}
	
	/**
	 * The invalidate-after-validation flag is not taken here. It stays false unless
	 * setInvalidateAfterValidation is called.
	 */
	public SmsVerifyCodeRq(String id, String mobilePhoneNumber, String context, String configName, String verificationCode) {
		super(id, mobilePhoneNumber, context, configName);
		this.verificationCode = verificationCode;
	}
	
	/**
	 * Replaces the SmsRq output without calling it. The id, phone number, context and
	 * configuration name are therefore not printed.
	 */
	@Override
	public String toString() {
		StringBuffer sb = toStringBaseRequest(getClass());
		sb.append("verificationCode: " + (this.verificationCode == null ? null : "****") + ""); sb.append("\n");
		sb.append("invalidateAfterValidation: " + this.invalidateAfterValidation + ""); sb.append("\n");
		return sb.toString();
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	public boolean isInvalidateAfterValidation() {
		return invalidateAfterValidation;
	}

	public void setInvalidateAfterValidation(boolean invalidateAfterValidation) {
		this.invalidateAfterValidation = invalidateAfterValidation;
	}
}
