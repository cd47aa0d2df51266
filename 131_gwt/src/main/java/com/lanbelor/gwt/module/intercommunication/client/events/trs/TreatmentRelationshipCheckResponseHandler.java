/*
 * Receives a TreatmentRelationshipCheckResponse, whose dispatch passes itself here with the
 * answered contact type, code and creation date.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.trs;

import com.google.gwt.event.shared.EventHandler;

public interface TreatmentRelationshipCheckResponseHandler extends EventHandler {

	void onTreatmentRelationshipCheckResponse(TreatmentRelationshipCheckResponse event);
}
