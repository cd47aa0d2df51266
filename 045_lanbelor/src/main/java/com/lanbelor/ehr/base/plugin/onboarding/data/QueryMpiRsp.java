/*
 * Wraps one EhrPatientClientDto like QueryIlsRsp but extends EhrResponseBase directly; the patient
 * stays null unless set through the constructor or setPatient.
 */
package com.lanbelor.ehr.base.plugin.onboarding.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class QueryMpiRsp extends EhrResponseBase {
	private static final long serialVersionUID = -4464083590913378903L;
	protected EhrPatientClientDto patient = null;

	/**
	 * Empty constructor.
	 */
	public QueryMpiRsp(){

	}

	/**
	 * Constructor
	 * @param patient The found patient.
	 */
	public QueryMpiRsp(EhrPatientClientDto patient){
		this.patient = patient;
	}

	/**
	 * String representation of this object.
	 *
	 * @return String
	 */
	public String toString() {
		// The patient is not part of the text; only the base response output and a trailing
		// newline are returned.
		StringBuilder sb = toStringBaseRsp(getClass());
		sb.append("\n");
		return sb.toString();
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}

}
