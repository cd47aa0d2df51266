package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Tells all modules that a patient has been selected, and for which search destination.
 */
public class PatientSelectionEvent extends GwtEvent<PatientSelectionEventHandler> {

	public static final GwtEvent.Type<PatientSelectionEventHandler> TYPE = new GwtEvent.Type<PatientSelectionEventHandler>();

	private final EhrPatientClientDto patient;
	private final PatientSearchDestination patientSearchDestination;

	public PatientSelectionEvent(EhrPatientClientDto patient, PatientSearchDestination patientSearchDestination) {
		this.patient = patient;
		this.patientSearchDestination = patientSearchDestination;
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	/**
	 * @return The destination the patient was searched for, or null.
	 */
	public PatientSearchDestination getPatientSearchDestination() {
		return patientSearchDestination;
	}

	@Override
	public GwtEvent.Type<PatientSelectionEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PatientSelectionEventHandler handler) {
		handler.onPatientSelection(this);
	}
}
