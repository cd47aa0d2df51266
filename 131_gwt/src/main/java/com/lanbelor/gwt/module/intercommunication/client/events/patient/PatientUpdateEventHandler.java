/*
 * Receives PatientUpdateEvent; dispatch calls onPatientUpdate with the patient as it is now.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.EventHandler;

public interface PatientUpdateEventHandler extends EventHandler {

	void onPatientUpdate(PatientUpdateEvent event);
}
