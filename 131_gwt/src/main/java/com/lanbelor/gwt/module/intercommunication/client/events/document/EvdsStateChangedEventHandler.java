/*
 * Receives EvdsStateChangedEvent, which carries no data; its dispatch calls onEvdsStateChanged.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.EventHandler;

public interface EvdsStateChangedEventHandler extends EventHandler {

	void onEvdsStateChanged(EvdsStateChangedEvent event);
}
