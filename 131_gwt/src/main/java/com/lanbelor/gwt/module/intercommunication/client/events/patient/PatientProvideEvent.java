package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Provides the selected patient: the answer to a {@link PatientRequestEvent}, fired with the
 * requester as source. The patient is null while none is selected.
 */
public class PatientProvideEvent extends GwtEvent<PatientProvideEventHandler> {

	public static final GwtEvent.Type<PatientProvideEventHandler> TYPE = new GwtEvent.Type<PatientProvideEventHandler>();

	private final EhrPatientClientDto patient;
	private final PatientSearchDestination patientSearchDestination;

	public PatientProvideEvent(EhrPatientClientDto patient) {
		this(patient, null);
	}

	public PatientProvideEvent(EhrPatientClientDto patient, PatientSearchDestination patientSearchDestination) {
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
	public GwtEvent.Type<PatientProvideEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PatientProvideEventHandler handler) {
		handler.onPatientProvide(this);
	}
}
