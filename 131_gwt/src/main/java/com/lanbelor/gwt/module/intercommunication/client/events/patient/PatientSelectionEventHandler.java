/*
 * Receives PatientSelectionEvent; dispatch calls onPatientSelection, and the event's patient group
 * may be null.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.EventHandler;

public interface PatientSelectionEventHandler extends EventHandler {

	void onPatientSelection(PatientSelectionEvent event);
}
