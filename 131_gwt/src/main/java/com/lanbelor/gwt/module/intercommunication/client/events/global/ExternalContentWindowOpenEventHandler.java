/*
 * Receives ExternalContentWindowOpenEvent; dispatch calls onExternalContentWindowOpen, handing
 * over the title and address.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.global;

import com.google.gwt.event.shared.EventHandler;

public interface ExternalContentWindowOpenEventHandler extends EventHandler {

	void onExternalContentWindowOpen(ExternalContentWindowOpenEvent event);
}
