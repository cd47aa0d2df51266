package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.HashMap;

/**
 * Tells all modules that a patient has been selected, and for which search destination.
 */
public class PatientSelectionEvent extends GwtEvent<PatientSelectionEventHandler> {

	public static final GwtEvent.Type<PatientSelectionEventHandler> TYPE = new GwtEvent.Type<PatientSelectionEventHandler>();

	private final EhrPatientClientDto patient;
	private final PatientSearchDestination patientSearchDestination;
	private final HashMap<String, PatientGroupItem> patientGroup;

	public PatientSelectionEvent(EhrPatientClientDto patient, PatientSearchDestination patientSearchDestination) {
		this(patient, patientSearchDestination, null);
	}

	/**
	 * @param patientGroup The patients that stand for the same person in the other search
	 *                     destinations, by destination context; may be null.
	 */
	public PatientSelectionEvent(EhrPatientClientDto patient, PatientSearchDestination patientSearchDestination, HashMap<String, PatientGroupItem> patientGroup) {
		this.patient = patient;
		this.patientSearchDestination = patientSearchDestination;
		this.patientGroup = patientGroup;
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

	public HashMap<String, PatientGroupItem> getPatientGroup() {
		return patientGroup;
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
