package com.lanbelor.hpdadministrator.common.client.events.practitioner;

import com.google.gwt.event.shared.EventHandler;

/**
 * Is told when a practitioner was created in the HPD.
 */
public interface PractitionerCreateEventHandler extends EventHandler {

	void onPractitionerCreate(PractitionerCreateEvent event);
}
