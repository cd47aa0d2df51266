package com.lanbelor.gwt.material.user;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.events.base.RequestEvent;

/**
 * Asks for the version information of the server. The answer is a {@link VersionInfoProvideEvent}
 * fired with the receiver as source.
 */
public class VersionInfoRequestEvent extends RequestEvent<VersionInfoRequestEventHandler> {

	public static final GwtEvent.Type<VersionInfoRequestEventHandler> TYPE = new GwtEvent.Type<VersionInfoRequestEventHandler>();

	public VersionInfoRequestEvent(Object receiver) {
		super(receiver);
	}

	@Override
	public GwtEvent.Type<VersionInfoRequestEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(VersionInfoRequestEventHandler handler) {
		handler.onVersionInfoRequest(this);
	}
}
