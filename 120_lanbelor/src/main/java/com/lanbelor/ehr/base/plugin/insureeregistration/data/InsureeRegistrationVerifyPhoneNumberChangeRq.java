/*
 * A request carrying one string, held in a field named emailArtifactId, set by the constructor or
 * the setter. toString appends it and prints "null" when it is unset.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class InsureeRegistrationVerifyPhoneNumberChangeRq extends EhrRequestBase {
	private static final long serialVersionUID = -7255190694717293632L;

	/**
	 * Protected, so subclasses can read or assign it directly without going through the accessors.
	 */
	protected String emailArtifactId = null;

	public InsureeRegistrationVerifyPhoneNumberChangeRq() {

	}

	public InsureeRegistrationVerifyPhoneNumberChangeRq(String emailArtifactId) {
		super();

		this.emailArtifactId = emailArtifactId;
	}

	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());		
		sb.append("emailArtifactId: " + emailArtifactId + "");		 
		sb.append("\n");
		return sb.toString();
	}

	public String getEmailArtifactId() {
		return emailArtifactId;
	}

	public void setEmailArtifactId(String emailArtifactId) {
		this.emailArtifactId = emailArtifactId;
	}
}
