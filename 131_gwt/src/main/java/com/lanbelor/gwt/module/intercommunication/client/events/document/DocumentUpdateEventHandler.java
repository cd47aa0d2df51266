/*
 * Receives DocumentUpdateEvent; its dispatch calls onDocumentUpdate with the updated document.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.EventHandler;

public interface DocumentUpdateEventHandler extends EventHandler {

	void onDocumentUpdate(DocumentUpdateEvent event);
}
