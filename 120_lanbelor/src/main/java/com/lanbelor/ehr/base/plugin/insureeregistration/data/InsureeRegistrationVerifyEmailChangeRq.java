/*
 * A request carrying one emailArtifactId string, set by the constructor or the setter. toString
 * appends it and prints "null" when it is unset.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class InsureeRegistrationVerifyEmailChangeRq extends EhrRequestBase {
	private static final long serialVersionUID = 273383550396692573L;

	/**
	 * Protected, so subclasses can read or assign it directly without going through the accessors.
	 */
	protected String emailArtifactId = null;

	public InsureeRegistrationVerifyEmailChangeRq() {

	}

	public InsureeRegistrationVerifyEmailChangeRq(String emailArtifactId) {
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
