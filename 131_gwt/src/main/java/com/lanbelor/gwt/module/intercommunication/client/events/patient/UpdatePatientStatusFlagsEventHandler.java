/*
 * Receives UpdatePatientStatusFlagsEvent, which carries no data; dispatch calls
 * onUpdatePatientStatusFlags.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.EventHandler;

public interface UpdatePatientStatusFlagsEventHandler extends EventHandler {

	void onUpdatePatientStatusFlags(UpdatePatientStatusFlagsEvent event);
}
