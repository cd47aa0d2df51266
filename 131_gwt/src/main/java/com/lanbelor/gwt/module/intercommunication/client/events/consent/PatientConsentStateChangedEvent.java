/*
 * Signals a consent change with no payload. The event has no fields, so handlers reached through
 * onPatientConsentStateChanged must look up the new consents themselves.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.consent;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Tells that the consents of the current patient were changed (saved).
 */
public class PatientConsentStateChangedEvent extends GwtEvent<PatientConsentStateChangedEventHandler> {

	/**
	 * Handlers are matched by the identity of this instance.
	 */
	public static final GwtEvent.Type<PatientConsentStateChangedEventHandler> TYPE = new GwtEvent.Type<PatientConsentStateChangedEventHandler>();

	@Override
	public GwtEvent.Type<PatientConsentStateChangedEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PatientConsentStateChangedEventHandler handler) {
		handler.onPatientConsentStateChanged(this);
	}
}
