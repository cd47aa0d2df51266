package com.lanbelor.gwt.module.intercommunication.client.events.communication;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Names one communication channel that is available: the answer to a {@link ChannelRequestEvent}. Each available channel is answered with its own event.
 */
public class ChannelResponseEvent extends GwtEvent<ChannelResponseEventHandler> {

	public static final GwtEvent.Type<ChannelResponseEventHandler> TYPE = new GwtEvent.Type<ChannelResponseEventHandler>();

	private final String channel;

	public ChannelResponseEvent(String channel) {
		this.channel = channel;
	}

	public String getChannel() {
		return channel;
	}

	@Override
	public GwtEvent.Type<ChannelResponseEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(ChannelResponseEventHandler handler) {
		handler.onChannelResponse(this);
	}
}
