/*
 * Listener contract for DocumentContextMenuParentProvideEvent; an event bus hands each such event
 * to onDocumentContextMenuParentProvide.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.EventHandler;

public interface DocumentContextMenuParentProvideEventHandler extends EventHandler {

	void onDocumentContextMenuParentProvide(DocumentContextMenuParentProvideEvent event);
}
