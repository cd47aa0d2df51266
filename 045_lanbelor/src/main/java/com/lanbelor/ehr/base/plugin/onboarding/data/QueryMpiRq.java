/*
 * Has the same three string fields, accessors and toString as QueryIlsRq, but it extends
 * EhrRequestBase directly and so is not a subtype of QueryIlsRq or its subclasses.
 */
package com.lanbelor.ehr.base.plugin.onboarding.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class QueryMpiRq extends EhrRequestBase  {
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
		// Only the base request text and a newline are printed; birthDate and both kvnr ids are
		// omitted.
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
