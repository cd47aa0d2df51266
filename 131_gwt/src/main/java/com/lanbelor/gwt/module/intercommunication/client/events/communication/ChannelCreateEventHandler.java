/*
 * Receives ChannelCreateEvent, whose dispatch calls onChannelCreate with that event.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.communication;

import com.google.gwt.event.shared.EventHandler;

public interface ChannelCreateEventHandler extends EventHandler {

	void onChannelCreate(ChannelCreateEvent event);
}
