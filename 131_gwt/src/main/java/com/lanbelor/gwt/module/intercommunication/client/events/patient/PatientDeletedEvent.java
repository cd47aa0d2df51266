/*
 * Carries the deleted patient from the firing module to every handler registered under TYPE;
 * dispatch forwards it to onPatientDeleted. The patient is final and set only by the constructor,
 * so each deletion needs a new event.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.GwtEvent;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Tells all modules that a patient was deleted.
 */
public class PatientDeletedEvent extends GwtEvent<PatientDeletedEventHandler> {

	public static final GwtEvent.Type<PatientDeletedEventHandler> TYPE = new GwtEvent.Type<PatientDeletedEventHandler>();

	private final EhrPatientClientDto patient;

	public PatientDeletedEvent(EhrPatientClientDto patient) {
		this.patient = patient;
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	@Override
	public GwtEvent.Type<PatientDeletedEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PatientDeletedEventHandler handler) {
		handler.onPatientDeleted(this);
	}
}
