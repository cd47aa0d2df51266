/*
 * Carries a window title and an address from any module to the handler that opens content windows.
 * Both strings are fixed at construction and neither is checked; the event bus delivers the event
 * to handlers registered under TYPE through dispatch.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.global;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Asks the application to open an external address in a content window with the given title.
 */
public class ExternalContentWindowOpenEvent extends GwtEvent<ExternalContentWindowOpenEventHandler> {

	public static final GwtEvent.Type<ExternalContentWindowOpenEventHandler> TYPE = new GwtEvent.Type<ExternalContentWindowOpenEventHandler>();

	private final String title;
	private final String url;

	public ExternalContentWindowOpenEvent(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public GwtEvent.Type<ExternalContentWindowOpenEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(ExternalContentWindowOpenEventHandler handler) {
		handler.onExternalContentWindowOpen(this);
	}
}
