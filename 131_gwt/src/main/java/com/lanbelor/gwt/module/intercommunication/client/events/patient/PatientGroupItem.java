package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * One patient of a group of search results that stand for the same person, with the search
 * destination it was found in.
 */
public class PatientGroupItem {

	private EhrPatientClientDto patient;
	private final PatientSearchDestination patientSearchDestination;

	public PatientGroupItem(EhrPatientClientDto patient, PatientSearchDestination patientSearchDestination) {
		this.patient = patient;
		this.patientSearchDestination = patientSearchDestination;
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	/**
	 * Replaces the patient (e.g. by the one a workflow updated).
	 */
	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}

	public PatientSearchDestination getPatientSearchDestination() {
		return patientSearchDestination;
	}
}
