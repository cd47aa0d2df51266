/*
 * Receives PatientConsentStateChangedEvent; dispatch calls onPatientConsentStateChanged, which
 * gets no data beyond the event itself.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.consent;

import com.google.gwt.event.shared.EventHandler;

public interface PatientConsentStateChangedEventHandler extends EventHandler {

	void onPatientConsentStateChanged(PatientConsentStateChangedEvent event);
}
