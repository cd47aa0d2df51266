/*
 * Receives the ModuleManagerChangedEvent, whose dispatch calls onChange with that event.
 */
package com.lanbelor.gwt.module.events;

import com.google.gwt.event.shared.EventHandler;

public interface ModuleManagerChangedEventHandler extends EventHandler {

	void onChange(ModuleManagerChangedEvent event);
}
