/*
 * Request carrying an id, a mobile phone number and a verification code; toString prints the id
 * but masks the other two.
 */
package com.lanbelor.ehr.base.plugin.onboarding.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class VerifyCodeRq extends EhrRequestBase {

	private static final long serialVersionUID = -7111383123826231818L;
	private String id = null;
	private String mobilePhoneNumber = null;
	private String verificationCode = null;

	/**
	 * Default constructor.
	 */
	public VerifyCodeRq () {}

	/**
	 * Constructor.
	 * @param id The id.
	 * @param verificationCode the verify code.
	 * @param mobilePhoneNumber The mobile phone number.
	 */
	public VerifyCodeRq(String id, String verificationCode, String mobilePhoneNumber) {
		// The constructor takes the code before the phone number, the reverse of the field order,
		// so callers must pass (id, code, phone).
		this.id = id;
		this.verificationCode = verificationCode;
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

	/**
	 * String representation of this object.
	 * 
	 * @return String
	 */
	public String toString() {
		StringBuffer sb = toStringBaseRequest(getClass());

		// The id is printed in full.
		sb.append("id: " + id + "");
		sb.append("\n");
		// A non-null code or phone shows as "****" and a null one prints "null", e.g. a missing
		// phone gives "mobilePhoneNumber: null".
		sb.append("verificationCode: " + (verificationCode == null ? null : "****") + "");
		sb.append("\n");
		sb.append("mobilePhoneNumber: " + (mobilePhoneNumber == null ? null : "****") + "");
		sb.append("\n");
		return sb.toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}
}
