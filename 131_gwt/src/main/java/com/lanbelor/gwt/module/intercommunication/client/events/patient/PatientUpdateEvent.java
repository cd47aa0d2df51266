/*
 * Carries the changed patient from the firing module to each handler registered under TYPE;
 * dispatch forwards to onPatientUpdate. The patient field is final and set once, so all handlers
 * see the same reference that was passed to the constructor.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.GwtEvent;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Tells all modules that a patient's data was changed; the patient as it is now.
 */
public class PatientUpdateEvent extends GwtEvent<PatientUpdateEventHandler> {

	public static final GwtEvent.Type<PatientUpdateEventHandler> TYPE = new GwtEvent.Type<PatientUpdateEventHandler>();

	private final EhrPatientClientDto patient;

	public PatientUpdateEvent(EhrPatientClientDto patient) {
		this.patient = patient;
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	@Override
	public GwtEvent.Type<PatientUpdateEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PatientUpdateEventHandler handler) {
		handler.onPatientUpdate(this);
	}
}
