package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Asks the patient search to run its last search again, e.g. after a patient was changed.
 */
public class PatientSearchEvent extends GwtEvent<PatientSearchEventHandler> {

	public static final GwtEvent.Type<PatientSearchEventHandler> TYPE = new GwtEvent.Type<PatientSearchEventHandler>();

	@Override
	public GwtEvent.Type<PatientSearchEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PatientSearchEventHandler handler) {
		handler.onPatientSearch(this);
	}
}
