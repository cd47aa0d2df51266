/*
 * Passes the selected practitioner's wrapper to each PractitionerSelectionEventHandler registered
 * under TYPE. The wrapper is the sender's own object, so edits a handler makes through it change
 * the sender's data.
 */
package com.lanbelor.hpdadministrator.common.client.events.practitioner;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;

/**
 * Fired when a practitioner was selected, e.g. in a search result, to be shown or edited.
 */
public class PractitionerSelectionEvent extends GwtEvent<PractitionerSelectionEventHandler> {

	public static final GwtEvent.Type<PractitionerSelectionEventHandler> TYPE = new GwtEvent.Type<PractitionerSelectionEventHandler>();

	/**
	 * Null only when the sender passed null; nothing else assigns it.
	 */
	private FhirObjectWrapper practitioner = null;

	public PractitionerSelectionEvent(FhirObjectWrapper practitioner) {
		this.practitioner = practitioner;
	}

	public FhirObjectWrapper getPractitioner() {
		return practitioner;
	}

	@Override
	public GwtEvent.Type<PractitionerSelectionEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PractitionerSelectionEventHandler handler) {
		handler.onPractitionerSelection(this);
	}
}
