/*
 * Receives ChannelRequestEvent, whose dispatch calls onChannelRequest with that event.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.communication;

import com.google.gwt.event.shared.EventHandler;

public interface ChannelRequestEventHandler extends EventHandler {

	void onChannelRequest(ChannelRequestEvent event);
}
