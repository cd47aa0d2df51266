package com.lanbelor.ehr.base.plugin.onboarding.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Request to send the verification code by SMS: the id (the patient's KVNR) the code is kept for and
 * the mobile phone number it is sent to.
 */
public class SendSmsRq extends EhrRequestBase {

	private static final long serialVersionUID = 6815209913376590472L;
	private String id = null;
	private String mobilePhoneNumber = null;

	/**
	 * Default constructor.
	 */
	public SendSmsRq () {}

	/**
	 * String representation of this object.
	 * 
	 * @return String
	 */
	public String toString() {
		StringBuffer sb = toStringBaseRequest(getClass());
		sb.append("id: " + id);
		sb.append("\n");
		sb.append("mobilePhoneNumber: " + mobilePhoneNumber);
		sb.append("\n");
		return sb.toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}
}
