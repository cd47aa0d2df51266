/*
 * Carries no data, so the event's type alone is the message. The bus calls dispatch for each
 * handler registered under TYPE, which forwards to onPatientSelectionReset.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Tells all modules that no patient is selected any more.
 */
public class PatientSelectionResetEvent extends GwtEvent<PatientSelectionResetEventHandler> {

	public static final GwtEvent.Type<PatientSelectionResetEventHandler> TYPE = new GwtEvent.Type<PatientSelectionResetEventHandler>();

	@Override
	public GwtEvent.Type<PatientSelectionResetEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PatientSelectionResetEventHandler handler) {
		handler.onPatientSelectionReset(this);
	}
}
