package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Tells all modules that an EVDS (consent document) of the patient was created or changed.
 */
public class EvdsStateChangedEvent extends GwtEvent<EvdsStateChangedEventHandler> {

	public static final GwtEvent.Type<EvdsStateChangedEventHandler> TYPE = new GwtEvent.Type<EvdsStateChangedEventHandler>();

	@Override
	public GwtEvent.Type<EvdsStateChangedEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(EvdsStateChangedEventHandler handler) {
		handler.onEvdsStateChanged(this);
	}
}
