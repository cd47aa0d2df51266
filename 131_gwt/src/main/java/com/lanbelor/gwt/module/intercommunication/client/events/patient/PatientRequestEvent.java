package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.events.base.RequestEvent;

/**
 * Asks for the selected patient. The answer is a {@link PatientProvideEvent} fired with the
 * receiver as source.
 */
public class PatientRequestEvent extends RequestEvent<PatientRequestEventHandler> {

	public static final GwtEvent.Type<PatientRequestEventHandler> TYPE = new GwtEvent.Type<PatientRequestEventHandler>();

	public PatientRequestEvent(Object receiver) {
		super(receiver);
	}

	@Override
	public GwtEvent.Type<PatientRequestEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PatientRequestEventHandler handler) {
		handler.onPatientRequest(this);
	}
}
