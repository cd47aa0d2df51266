/*
 * Receives DocumentReSearchEvent, which carries no data; its dispatch calls onDocumentReSearch.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.EventHandler;

public interface DocumentReSearchEventHandler extends EventHandler {

	void onDocumentReSearch(DocumentReSearchEvent event);
}
