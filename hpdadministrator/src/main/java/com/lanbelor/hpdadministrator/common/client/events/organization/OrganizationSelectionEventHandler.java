package com.lanbelor.hpdadministrator.common.client.events.organization;

import com.google.gwt.event.shared.EventHandler;

/**
 * Is told when an organization is selected.
 */
public interface OrganizationSelectionEventHandler extends EventHandler {

	void onOrganizationSelection(OrganizationSelectionEvent event);
}
