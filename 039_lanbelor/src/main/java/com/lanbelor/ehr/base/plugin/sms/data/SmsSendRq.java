/*
 * Concrete send request that adds no fields and passes all four values to the shared SMS request
 * base.
 */
package com.lanbelor.ehr.base.plugin.sms.data;

public class SmsSendRq extends SmsRq {
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 8847302089175139598L;
	
	public SmsSendRq() {
		super();
	}
	
	public SmsSendRq(String id, String mobilePhoneNumber, String context, String configName) {
		super(id, mobilePhoneNumber, context, configName);
	}
}
