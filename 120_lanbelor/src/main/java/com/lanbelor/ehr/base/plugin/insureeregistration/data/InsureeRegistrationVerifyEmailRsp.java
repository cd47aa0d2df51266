/*
 * A response carrying a single successful flag, set by the constructor or the setter and printed
 * after the base response text.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class InsureeRegistrationVerifyEmailRsp extends EhrResponseBase {
	private static final long serialVersionUID = 4234895785174830930L;

	/**
	 * Protected and false by default, so the no-argument constructor yields a response whose
	 * successful flag is false.
	 */
	protected boolean successful = false;

	public InsureeRegistrationVerifyEmailRsp() {

	}

	public InsureeRegistrationVerifyEmailRsp(boolean successful) {
		super();

		this.successful = successful;
	}

	@Override
	public String toString() {
		StringBuilder sb = toStringBaseRsp(this.getClass());		
		sb.append("successful: " + successful);		 
		sb.append("\n");
		return sb.toString();
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}
}
