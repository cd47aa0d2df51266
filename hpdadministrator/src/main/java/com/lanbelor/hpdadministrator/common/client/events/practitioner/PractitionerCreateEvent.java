/*
 * Signals that a practitioner was created but carries no data, so a handler learns only that the
 * creation happened.
 */
package com.lanbelor.hpdadministrator.common.client.events.practitioner;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired when a practitioner was created in the HPD.
 */
public class PractitionerCreateEvent extends GwtEvent<PractitionerCreateEventHandler> {

	public static final GwtEvent.Type<PractitionerCreateEventHandler> TYPE = new GwtEvent.Type<PractitionerCreateEventHandler>();

	@Override
	public GwtEvent.Type<PractitionerCreateEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PractitionerCreateEventHandler handler) {
		handler.onPractitionerCreate(this);
	}
}
