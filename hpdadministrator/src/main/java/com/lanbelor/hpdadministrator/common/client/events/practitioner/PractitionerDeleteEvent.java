/*
 * Signals that a practitioner was deleted but carries no data, so a handler learns only that the
 * deletion happened.
 */
package com.lanbelor.hpdadministrator.common.client.events.practitioner;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired when a practitioner was deleted from the HPD.
 */
public class PractitionerDeleteEvent extends GwtEvent<PractitionerDeleteEventHandler> {

	public static final GwtEvent.Type<PractitionerDeleteEventHandler> TYPE = new GwtEvent.Type<PractitionerDeleteEventHandler>();

	@Override
	public GwtEvent.Type<PractitionerDeleteEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PractitionerDeleteEventHandler handler) {
		handler.onPractitionerDelete(this);
	}
}
