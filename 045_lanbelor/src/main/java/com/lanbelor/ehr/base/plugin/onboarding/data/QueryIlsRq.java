/*
 * Request base holding a birth date and a kvnr domain and patient id as strings; OnboardRq and
 * SmartOnboardRq extend it and read these protected fields directly.
 */
package com.lanbelor.ehr.base.plugin.onboarding.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class QueryIlsRq extends EhrRequestBase {
	private static final long serialVersionUID = 1022542153830784723L;
	protected String birthDate	= null;
	protected String kvnrDomainId = null;
	protected String kvnrPatientId = null; 

	/**
	 * String representation of this object.
	 *
	 * @return String
	 */
	public String toString() {
		// Prints only the base request text plus a newline; none of the three fields appear.
		StringBuffer sb = toStringBaseRequest(getClass());

		sb.append("\n");
		return sb.toString();
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getKvnrDomainId() {
		return kvnrDomainId;
	}

	public void setKvnrDomainId(String kvnrDomainId) {
		this.kvnrDomainId = kvnrDomainId;
	}

	public String getKvnrPatientId() {
		return kvnrPatientId;
	}

	public void setKvnrPatientId(String kvnrPatientId) {
		this.kvnrPatientId = kvnrPatientId;
	}
}
