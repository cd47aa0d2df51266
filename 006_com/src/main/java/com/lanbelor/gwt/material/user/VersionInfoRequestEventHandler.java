/*
 * Receives the VersionInfoRequestEvent, whose dispatch calls onVersionInfoRequest with that event.
 */
package com.lanbelor.gwt.material.user;

import com.google.gwt.event.shared.EventHandler;

public interface VersionInfoRequestEventHandler extends EventHandler {

	void onVersionInfoRequest(VersionInfoRequestEvent event);
}
