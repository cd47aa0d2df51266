/*
 * Receives PatientConsentChangeEvent, and onPatientConsentChange gets both the static and the
 * custom code lists.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.consentmanagement;

import com.google.gwt.event.shared.EventHandler;

public interface PatientConsentChangeEventHandler extends EventHandler {

	void onPatientConsentChange(PatientConsentChangeEvent event);
}
