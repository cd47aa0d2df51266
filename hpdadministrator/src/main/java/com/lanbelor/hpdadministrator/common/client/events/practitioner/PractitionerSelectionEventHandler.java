package com.lanbelor.hpdadministrator.common.client.events.practitioner;

import com.google.gwt.event.shared.EventHandler;

/**
 * Is told when a practitioner was selected, e.g. in a search result, to be shown or edited.
 */
public interface PractitionerSelectionEventHandler extends EventHandler {

	void onPractitionerSelection(PractitionerSelectionEvent event);
}
