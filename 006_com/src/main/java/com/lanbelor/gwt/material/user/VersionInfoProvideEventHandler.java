/*
 * Receives the VersionInfoProvideEvent, whose dispatch calls onVersionInfoProvide with that event.
 */
package com.lanbelor.gwt.material.user;

import com.google.gwt.event.shared.EventHandler;

public interface VersionInfoProvideEventHandler extends EventHandler {

	void onVersionInfoProvide(VersionInfoProvideEvent event);
}
