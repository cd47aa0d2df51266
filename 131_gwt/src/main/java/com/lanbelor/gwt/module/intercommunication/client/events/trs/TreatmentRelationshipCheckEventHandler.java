/*
 * Receives TreatmentRelationshipCheckEvent; dispatch calls onTreatmentRelationshipCheck with the
 * types, timeframe and receiver.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.trs;

import com.google.gwt.event.shared.EventHandler;

public interface TreatmentRelationshipCheckEventHandler extends EventHandler {

	void onTreatmentRelationshipCheck(TreatmentRelationshipCheckEvent event);
}
