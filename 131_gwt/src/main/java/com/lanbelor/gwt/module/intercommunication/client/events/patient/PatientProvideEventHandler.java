/*
 * Receives PatientProvideEvent; dispatch calls onPatientProvide, and the event's patient may be
 * null.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.EventHandler;

public interface PatientProvideEventHandler extends EventHandler {

	void onPatientProvide(PatientProvideEvent event);
}
