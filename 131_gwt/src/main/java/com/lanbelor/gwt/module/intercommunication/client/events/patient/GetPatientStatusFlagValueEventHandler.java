/*
 * Receives GetPatientStatusFlagValueEvent; dispatch calls onGet, and the Boolean answer goes to
 * the event's callback.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.EventHandler;

public interface GetPatientStatusFlagValueEventHandler extends EventHandler {

	void onGet(GetPatientStatusFlagValueEvent event);
}
