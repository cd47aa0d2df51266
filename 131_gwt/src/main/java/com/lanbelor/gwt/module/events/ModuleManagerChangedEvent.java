package com.lanbelor.gwt.module.events;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.module.ModuleManager;

/**
 * Tells that the modules of a module manager have changed, for example after modules were
 * registered.
 */
public class ModuleManagerChangedEvent extends GwtEvent<ModuleManagerChangedEventHandler> {

	public static final GwtEvent.Type<ModuleManagerChangedEventHandler> TYPE = new GwtEvent.Type<ModuleManagerChangedEventHandler>();

	private final ModuleManager moduleManager;

	public ModuleManagerChangedEvent(ModuleManager moduleManager) {
		this.moduleManager = moduleManager;
	}

	/**
	 * @return The changed module manager.
	 */
	public ModuleManager getModuleManager() {
		return moduleManager;
	}

	@Override
	public GwtEvent.Type<ModuleManagerChangedEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(ModuleManagerChangedEventHandler handler) {
		handler.onChange(this);
	}
}
