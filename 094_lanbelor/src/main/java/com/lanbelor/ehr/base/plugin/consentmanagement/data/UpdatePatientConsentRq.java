/*
 * Request carrying the edited PatientConsentClientDto list and, optionally, the patient for
 * updatePatientConsent.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;

public class UpdatePatientConsentRq extends EhrRequestBase {
	private static final long serialVersionUID = 7222081227775874964L;
	
	private List<PatientConsentClientDto> patientConsents = new ArrayList<PatientConsentClientDto>(0);
	/**
	 * Stays null unless setPatient is called.
	 */
	protected EhrPatientClientDto patient = null;

	public UpdatePatientConsentRq() {
		super();
	}

	public UpdatePatientConsentRq(List<PatientConsentClientDto> patientConsents) {
		super();
		// Keeps the given list itself, so later changes the caller makes to it show up in the
		// request.
		this.patientConsents = patientConsents;
	}

	@Override
	public String toString() {
		StringBuffer sb = toStringBaseRequest(getClass());
		// Only the consent list goes into the text; patient is left out.
		sb.append("PatientConsents :" + patientConsents + "");
		sb.append("\n");

		return sb.toString();
	}

	public List<PatientConsentClientDto> getPatientConsents() {
		return patientConsents;
	}
	
	public EhrPatientClientDto getPatient() {
		return patient;
	}
	
	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}
}
