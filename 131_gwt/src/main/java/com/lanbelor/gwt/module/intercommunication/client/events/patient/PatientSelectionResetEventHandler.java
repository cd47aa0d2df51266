/*
 * Receives PatientSelectionResetEvent; dispatch calls onPatientSelectionReset with an event that
 * has no fields.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.EventHandler;

public interface PatientSelectionResetEventHandler extends EventHandler {

	void onPatientSelectionReset(PatientSelectionResetEvent event);
}
