/*
 * Adds no fields; it reuses the valid and expired flags, their accessors and toString from
 * InsureeRegistrationVerifyCodeRsp.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

public class InsureeRegistrationSendEmailRsp extends InsureeRegistrationVerifyCodeRsp {
	private static final long serialVersionUID = 2105593418874524289L;
	
	public InsureeRegistrationSendEmailRsp() {
		
	}
	
	public InsureeRegistrationSendEmailRsp(boolean valid, boolean expired) {
		super(valid, expired);		
	}
	
}
