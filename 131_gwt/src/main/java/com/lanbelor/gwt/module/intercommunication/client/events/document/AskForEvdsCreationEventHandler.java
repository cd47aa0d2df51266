/*
 * Receives AskForEvdsCreationEvent through onAskForEvdsCreation; the event carries a Boolean
 * callback for the answer.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.EventHandler;

public interface AskForEvdsCreationEventHandler extends EventHandler {

	void onAskForEvdsCreation(AskForEvdsCreationEvent event);
}
