/*
 * Receives DocumentBppcCreateAndSubmitEvent, whose dispatch calls onDocumentBppcCreateAndSubmit
 * with that event.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.EventHandler;

public interface DocumentBppcCreateAndSubmitEventHandler extends EventHandler {

	void onDocumentBppcCreateAndSubmit(DocumentBppcCreateAndSubmitEvent event);
}
