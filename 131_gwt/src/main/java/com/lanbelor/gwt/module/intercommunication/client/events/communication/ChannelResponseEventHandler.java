/*
 * Receives each ChannelResponseEvent, and onChannelResponse runs once for every channel that is
 * answered.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.communication;

import com.google.gwt.event.shared.EventHandler;

public interface ChannelResponseEventHandler extends EventHandler {

	void onChannelResponse(ChannelResponseEvent event);
}
