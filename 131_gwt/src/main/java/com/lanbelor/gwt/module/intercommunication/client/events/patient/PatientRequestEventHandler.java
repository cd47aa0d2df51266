/*
 * Receives PatientRequestEvent; dispatch calls onPatientRequest, which is answered by firing
 * PatientProvideEvent.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.EventHandler;

public interface PatientRequestEventHandler extends EventHandler {

	void onPatientRequest(PatientRequestEvent event);
}
