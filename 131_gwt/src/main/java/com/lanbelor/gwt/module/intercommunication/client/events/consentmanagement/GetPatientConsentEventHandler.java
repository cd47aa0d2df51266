/*
 * Receives GetPatientConsentEvent through onGetPatientConsent; the codes go back through the
 * event's callback.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.consentmanagement;

import com.google.gwt.event.shared.EventHandler;

public interface GetPatientConsentEventHandler extends EventHandler {

	void onGetPatientConsent(GetPatientConsentEvent event);
}
