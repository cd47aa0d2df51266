/*
 * Response holding one EhrPatientClientDto, which is null unless given through the constructor or
 * setter; OnboardRsp and SmartOnboardRsp pass their patient up through the one-argument
 * constructor.
 */
package com.lanbelor.ehr.base.plugin.onboarding.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class QueryIlsRsp extends EhrResponseBase {

	private static final long serialVersionUID = -4464083590913378903L;
	protected EhrPatientClientDto patient = null;

	/**
	 * Empty constructor.
	 */
	public QueryIlsRsp(){
		
	}

	/**
	 * Constructor
	 * @param patient The found patient.
	 */
	public QueryIlsRsp(EhrPatientClientDto patient){
		this.patient = patient;
	}

	/**
	 * String representation of this object.
	 *
	 * @return String
	 */
	public String toString() {
		// The patient is left out of the text, which holds only the base response output and a
		// newline.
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
