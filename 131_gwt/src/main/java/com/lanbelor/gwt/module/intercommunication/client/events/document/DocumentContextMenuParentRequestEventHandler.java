/*
 * DocumentContextMenuParentRequestEvent.dispatch calls onDocumentContextMenuParentRequest, handing
 * over the event with its row widget, menu and position.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.EventHandler;

public interface DocumentContextMenuParentRequestEventHandler extends EventHandler {

	void onDocumentContextMenuParentRequest(DocumentContextMenuParentRequestEvent event);
}
