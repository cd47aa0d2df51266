/*
 * Listener interface for a TreatmentRelationshipCheckLastActiveEvent, called through
 * onCheckLastActive.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.trs;

import com.google.gwt.event.shared.EventHandler;

public interface TreatmentRelationshipCheckLastActiveEventHandler extends EventHandler {

	void onCheckLastActive(TreatmentRelationshipCheckLastActiveEvent event);
}
