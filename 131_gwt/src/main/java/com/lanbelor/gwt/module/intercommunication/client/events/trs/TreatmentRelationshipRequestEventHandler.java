/*
 * Receives a TreatmentRelationshipRequestEvent, whose dispatch passes itself here; the answer goes
 * back as a TreatmentRelationshipProvideEvent.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.trs;

import com.google.gwt.event.shared.EventHandler;

public interface TreatmentRelationshipRequestEventHandler extends EventHandler {

	void onTreatmentRelationshipRequest(TreatmentRelationshipRequestEvent event);
}
