package com.lanbelor.gwt.application;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handles the request to log the user out of the application.
 */
public interface LogoutEventHandler extends EventHandler {

	void logout(LogoutEvent event);
}
