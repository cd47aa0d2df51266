package com.lanbelor.hpdadministrator.common.client.events.practitioner;

import com.google.gwt.event.shared.EventHandler;

/**
 * Is told when a practitioner is to be created from an Active Directory account.
 */
public interface PractitionerADCreateEventHandler extends EventHandler {

	void onPractitionerADCreate(PractitionerADCreateEvent event);
}
