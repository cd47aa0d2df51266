/*
 * Receives DocumentLifecycleEvent; its dispatch calls onDocumentLifecycle with the document,
 * lifecycle and destination.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.EventHandler;

public interface DocumentLifecycleEventHandler extends EventHandler {

	void onDocumentLifecycle(DocumentLifecycleEvent event);
}
