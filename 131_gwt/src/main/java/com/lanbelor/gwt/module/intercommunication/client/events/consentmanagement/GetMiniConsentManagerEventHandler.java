/*
 * Receives GetMiniConsentManagerEvent, whose dispatch calls onGetMiniConsentManager with that
 * event.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.consentmanagement;

import com.google.gwt.event.shared.EventHandler;

public interface GetMiniConsentManagerEventHandler extends EventHandler {

	void onGetMiniConsentManager(GetMiniConsentManagerEvent event);
}
