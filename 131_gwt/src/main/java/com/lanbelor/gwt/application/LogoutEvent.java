package com.lanbelor.gwt.application;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired on the event bus when the user is to be logged out of the application.
 */
public class LogoutEvent extends GwtEvent<LogoutEventHandler> {

	public static final GwtEvent.Type<LogoutEventHandler> TYPE = new GwtEvent.Type<LogoutEventHandler>();

	@Override
	public GwtEvent.Type<LogoutEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(LogoutEventHandler handler) {
		handler.logout(this);
	}
}
