/*
 * A request holding an id, a verification code and a mobile phone number, set through the
 * constructor or setters. toString appends the id and the code as given, then a mask in place of
 * the phone number.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class InsureeRegistrationVerifyCodeRq extends EhrRequestBase {
	private static final long serialVersionUID = 5176020967918087487L;
	
	private String id = null;
	private String mobilePhoneNumber = null;
	private String verificationCode = null; 
	
	public InsureeRegistrationVerifyCodeRq() {
		
	}
	
	/**
	 * The parameter order is id, verificationCode, mobilePhoneNumber, which differs from the field
	 * order above, so callers must pass the code second and the phone number last.
	 */
	public InsureeRegistrationVerifyCodeRq(String id, String verificationCode, String mobilePhoneNumber) {
		super();
		
		this.id = id; 
		this.verificationCode = verificationCode;
		this.mobilePhoneNumber = mobilePhoneNumber;
	}
	
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());		
		sb.append("id: " + id + "");
		sb.append("\n");
		sb.append("verificationCode: " + verificationCode + "");
		sb.append("\n");
		// Only the constant mask is printed here, never the stored number.
		sb.append("mobilePhoneNumber: " + "********");		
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
