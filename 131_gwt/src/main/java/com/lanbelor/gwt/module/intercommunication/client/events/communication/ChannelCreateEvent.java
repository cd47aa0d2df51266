package com.lanbelor.gwt.module.intercommunication.client.events.communication;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Asks the communication module to open the named channel (e.g. a chat with the selected patient).
 */
public class ChannelCreateEvent extends GwtEvent<ChannelCreateEventHandler> {

	public static final GwtEvent.Type<ChannelCreateEventHandler> TYPE = new GwtEvent.Type<ChannelCreateEventHandler>();

	private final String channel;

	public ChannelCreateEvent(String channel) {
		this.channel = channel;
	}

	public String getChannel() {
		return channel;
	}

	@Override
	public GwtEvent.Type<ChannelCreateEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(ChannelCreateEventHandler handler) {
		handler.onChannelCreate(this);
	}
}
