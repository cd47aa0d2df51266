/*
 * Receives a TreatmentRelationshipProvideEvent, whose dispatch passes the last active contact's
 * type, code and creation date.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.trs;

import com.google.gwt.event.shared.EventHandler;

public interface TreatmentRelationshipProvideEventHandler extends EventHandler {

	void onTreatmentRelationshipProvide(TreatmentRelationshipProvideEvent event);
}
