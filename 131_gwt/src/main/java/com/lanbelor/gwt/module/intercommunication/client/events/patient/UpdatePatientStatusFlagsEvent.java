package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Asks the application to work out the status flags of the current patient again.
 */
public class UpdatePatientStatusFlagsEvent extends GwtEvent<UpdatePatientStatusFlagsEventHandler> {

	public static final GwtEvent.Type<UpdatePatientStatusFlagsEventHandler> TYPE = new GwtEvent.Type<UpdatePatientStatusFlagsEventHandler>();

	@Override
	public GwtEvent.Type<UpdatePatientStatusFlagsEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(UpdatePatientStatusFlagsEventHandler handler) {
		handler.onUpdatePatientStatusFlags(this);
	}
}
