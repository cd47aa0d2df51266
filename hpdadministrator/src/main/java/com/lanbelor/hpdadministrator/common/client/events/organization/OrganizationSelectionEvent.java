/*
 * Carries the selected organization's wrapper to each handler registered under TYPE; the event bus
 * looks up handlers by getAssociatedType and calls dispatch once for each.
 */
package com.lanbelor.hpdadministrator.common.client.events.organization;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;

/**
 * An organization was selected, e.g. in a search result, to be shown or edited.
 */
public class OrganizationSelectionEvent extends GwtEvent<OrganizationSelectionEventHandler> {

	/**
	 * One shared key for all events of this kind, and getAssociatedType returns this same
	 * instance.
	 */
	public static final GwtEvent.Type<OrganizationSelectionEventHandler> TYPE = new GwtEvent.Type<OrganizationSelectionEventHandler>();

	private FhirObjectWrapper organization = null;

	public OrganizationSelectionEvent(FhirObjectWrapper organization) {
		this.organization = organization;
	}

	public FhirObjectWrapper getOrganization() {
		return organization;
	}

	@Override
	public GwtEvent.Type<OrganizationSelectionEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(OrganizationSelectionEventHandler handler) {
		handler.onOrganizationSelection(this);
	}
}
