/*
 * Carries a patient and a validity period in milliseconds for a request to list a patient's
 * contacts, with the same shape as the last-active-contact request. The no-argument constructor
 * leaves the patient null and the period at -1, and the two-argument constructor assigns both
 * through the setters.
 */
package com.lanbelor.ehr.base.plugin.trsclient.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class TrsClientListContactsRq extends EhrRequestBase {
	private static final long serialVersionUID = -7111383123826231818L;

	private EhrPatientClientDto patient = null;
	/**
	 * As a primitive, the period reads -1 rather than null until it is set.
	 */
	private long treatmentValidityInMillis = -1;

	// Default Constructor
	public TrsClientListContactsRq() {
	}

	// Constructor
	public TrsClientListContactsRq(EhrPatientClientDto patient, long treatmentValidityInMillis) {
		setPatient(patient);
		setTreatmentValidityInMillis(treatmentValidityInMillis);
	}

	@Override
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("patient: " + this.patient + "");
		return sb.toString();
	}

	// Getters and Setters

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}

	public long getTreatmentValidityInMillis() {
		return treatmentValidityInMillis;
	}

	public void setTreatmentValidityInMillis(long treatmentValidityInMillis) {
		this.treatmentValidityInMillis = treatmentValidityInMillis;
	}



}
