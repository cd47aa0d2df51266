package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.HashMap;

/**
 * Provides the selected patient: the answer to a {@link PatientRequestEvent}, fired with the
 * requester as source. The patient is null while none is selected.
 */
public class PatientProvideEvent extends GwtEvent<PatientProvideEventHandler> {

	public static final GwtEvent.Type<PatientProvideEventHandler> TYPE = new GwtEvent.Type<PatientProvideEventHandler>();

	private final EhrPatientClientDto patient;
	private final PatientSearchDestination patientSearchDestination;
	private final HashMap<String, PatientGroupItem> patientGroup;

	public PatientProvideEvent(EhrPatientClientDto patient) {
		this(patient, null);
	}

	public PatientProvideEvent(EhrPatientClientDto patient, PatientSearchDestination patientSearchDestination) {
		this(patient, patientSearchDestination, null);
	}

	/**
	 * @param patientGroup The patients that stand for the same person in the other search
	 *                     destinations, by destination context; may be null.
	 */
	public PatientProvideEvent(EhrPatientClientDto patient, PatientSearchDestination patientSearchDestination, HashMap<String, PatientGroupItem> patientGroup) {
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
	public GwtEvent.Type<PatientProvideEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PatientProvideEventHandler handler) {
		handler.onPatientProvide(this);
	}
}
