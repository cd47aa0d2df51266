/*
 * Implemented by modules that react to deletions; DocumentDeleteEvent.dispatch calls
 * onDocumentDelete.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.EventHandler;

public interface DocumentDeleteEventHandler extends EventHandler {

	void onDocumentDelete(DocumentDeleteEvent event);
}
