/*
 * Receives TreatmentRelationshipChangeEvent; dispatch calls onTreatmentRelationshipChange, and the
 * event's treatment type may be null.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.trs;

import com.google.gwt.event.shared.EventHandler;

public interface TreatmentRelationshipChangeEventHandler extends EventHandler {

	void onTreatmentRelationshipChange(TreatmentRelationshipChangeEvent event);
}
