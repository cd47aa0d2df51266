/*
 * Receives a TreatmentRelationshipCreateEvent, whose dispatch passes the patient, contact type and
 * optional date of the contact to create.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.trs;

import com.google.gwt.event.shared.EventHandler;

public interface TreatmentRelationshipCreateEventHandler extends EventHandler {

	void onTreatmentRelationshipCreate(TreatmentRelationshipCreateEvent event);
}
