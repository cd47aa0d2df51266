package com.lanbelor.hpdadministrator.common.client.events.practitioner;

import com.google.gwt.event.shared.EventHandler;

/**
 * Is told when a practitioner was deleted from the HPD.
 */
public interface PractitionerDeleteEventHandler extends EventHandler {

	void onPractitionerDelete(PractitionerDeleteEvent event);
}
