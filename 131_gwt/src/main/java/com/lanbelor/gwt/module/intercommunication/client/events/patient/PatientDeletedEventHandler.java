/*
 * Receives PatientDeletedEvent; its dispatch calls onPatientDeleted with the deleted patient.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.EventHandler;

public interface PatientDeletedEventHandler extends EventHandler {

	void onPatientDeleted(PatientDeletedEvent event);
}
