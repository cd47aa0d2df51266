/*
 * Requests the available channels through the event bus. The receiver object goes unchanged to the
 * RequestEvent base, and this class keeps no state of its own. Dispatch routes the event to
 * onChannelRequest of each handler registered under TYPE.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.communication;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.events.base.RequestEvent;

/**
 * Asks which communication channels are available. Each one is answered with a
 * {@link ChannelResponseEvent}.
 */
public class ChannelRequestEvent extends RequestEvent<ChannelRequestEventHandler> {

	/**
	 * Handlers are looked up by the identity of this instance, so they must be added with this
	 * exact TYPE.
	 */
	public static final GwtEvent.Type<ChannelRequestEventHandler> TYPE = new GwtEvent.Type<ChannelRequestEventHandler>();

	public ChannelRequestEvent(Object receiver) {
		super(receiver);
	}

	@Override
	public GwtEvent.Type<ChannelRequestEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(ChannelRequestEventHandler handler) {
		handler.onChannelRequest(this);
	}
}
