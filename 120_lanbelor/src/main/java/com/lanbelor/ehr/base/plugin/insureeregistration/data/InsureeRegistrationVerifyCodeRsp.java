/*
 * A response holding two independent flags, valid and expired, set by the constructor or setters
 * and printed after the base response text. InsureeRegistrationSendEmailRsp inherits both flags.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class InsureeRegistrationVerifyCodeRsp extends EhrResponseBase {
	
	private static final long serialVersionUID = 4842750284695359084L;
	
	/**
	 * Both flags default to false, so a response built with the no-argument constructor reports
	 * neither valid nor expired.
	 */
	private boolean valid = false;	
	private boolean expired = false;
	  
	public InsureeRegistrationVerifyCodeRsp() {
		
	}
	
	public InsureeRegistrationVerifyCodeRsp(boolean valid, boolean expired) {
		super();
		
		this.valid = valid;
		this.expired = expired;
	}

	@Override
	public String toString() {
		StringBuilder sb = toStringBaseRsp(this.getClass());		
		// Each flag prints as true or false on its own line.
		sb.append("valid: " + valid);
		sb.append("\n");
		sb.append("expired: " + expired);
		sb.append("\n");
		return sb.toString();
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}
}
