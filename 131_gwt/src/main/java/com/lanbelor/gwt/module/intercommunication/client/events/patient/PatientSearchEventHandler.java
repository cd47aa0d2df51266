/*
 * Receives PatientSearchEvent; implementations check isReQuery before they use the patient and
 * destination.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.EventHandler;

public interface PatientSearchEventHandler extends EventHandler {

	void onPatientSearch(PatientSearchEvent event);
}
