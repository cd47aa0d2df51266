/*
 * Receives DocumentSelectionEvent through dispatch; implementations can branch on
 * getDocumentSelectionEventMode.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.EventHandler;

public interface DocumentSelectionEventHandler extends EventHandler {

	void onDocumentSelection(DocumentSelectionEvent event);
}
