/*
 * A request holding a kvnr and a mobile phone number, filled by the two-argument constructor or by
 * setters. toString appends the kvnr as given and a mask in place of the number.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class InsureeRegistrationSendSmsRq extends EhrRequestBase {
	private static final long serialVersionUID = 4950093322531037062L;
	
	private String kvnr = null;
	private String mobilePhoneNumber = null;
	
	public InsureeRegistrationSendSmsRq() {
		
	}
	
	public InsureeRegistrationSendSmsRq(String kvnr, String mobilePhoneNumber) {
		super();		
		this.kvnr = kvnr;
		this.mobilePhoneNumber = mobilePhoneNumber;
	}
	
		
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());		
		sb.append("kvnr: " + kvnr + "");		
		sb.append("\n");
		// The constant mask stands in for the phone number, keeping it out of toString output.
		sb.append("mobilePhoneNumber: " + "********");		
		sb.append("\n");
		return sb.toString();
	}

	public String getKvnr() {
		return kvnr;
	}

	/**
	 * This setter assigns kvnr; the class has no other setter for that field.
	 */
	public void setId(String kvnr) {
		this.kvnr = kvnr;
	}

	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}
}
