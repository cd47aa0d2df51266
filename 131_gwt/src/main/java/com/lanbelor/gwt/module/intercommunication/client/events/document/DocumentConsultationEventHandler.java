/*
 * Receives DocumentConsultationEvent through onDocumentConsultation, which may set the event's
 * break flag.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.EventHandler;

public interface DocumentConsultationEventHandler extends EventHandler {

	void onDocumentConsultation(DocumentConsultationEvent event);
}
