package com.lanbelor.ehr.base.plugin.sms.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * The plain valid and expired flags are separate from the detailed result. No constructor sets
 * both kinds, so readers must check whichever one the sender filled.
 */
public class SmsVerifyCodeRsp extends EhrResponseBase {
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -5217152853283350945L;
	
	/**
	 * Stores a flag indicating if the verification code is valid
	 */
	private boolean valid = false;
	
	/**
	 * Stores a flag indicating if the verification code is expired
	 */
	private boolean expired = false;
	
	/**
	 * Stores an additional detailed verification code result
	 */
	protected VerificationCodeResult verificationCodeResult = null;
	
	public SmsVerifyCodeRsp() {
		super();
	}
	
	/**
	 * The plain valid and expired flags stay false here, whatever the detailed result says.
	 */
	public SmsVerifyCodeRsp(VerificationCodeResult verificationCodeResult) {
		super();
		this.verificationCodeResult = verificationCodeResult;
	}
	
	/**
	 * The detailed result stays null with this constructor.
	 */
	public SmsVerifyCodeRsp(boolean valid, boolean expired) {
		super();
		this.valid = valid;
		this.expired = expired;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = toStringBaseRsp(getClass());
		sb.append("valid: " + this.valid); sb.append("\n");
		sb.append("expired: " + this.expired); sb.append("\n");
		sb.append("verificationCodeResult: " + this.verificationCodeResult); sb.append("\n");
		return sb.toString();
	}

	/**
	 * @return true if the given code is valid; false otherwise
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * Sets if the given code is valid
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * @return true if the given code is expired; false otherwise
	 */
	public boolean isExpired() {
		return expired;
	}

	/**
	 * Sets if the given code is expired
	 */
	public void setExpired(boolean expired) {
		this.expired = expired;
	}
	
	public VerificationCodeResult getVerificationCodeResult() {
		return verificationCodeResult;
	}
	
	public void setVerificationCodeResult(VerificationCodeResult verificationCodeResult) {
		this.verificationCodeResult = verificationCodeResult;
	}
}
