/*
 * Receives PatientMakeLocalEvent; dispatch calls onPatientMakeLocal with the patient and callback.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.EventHandler;

public interface PatientMakeLocalEventHandler extends EventHandler {

	void onPatientMakeLocal(PatientMakeLocalEvent event);
}
