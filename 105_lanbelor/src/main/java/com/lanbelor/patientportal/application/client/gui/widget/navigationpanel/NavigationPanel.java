/*
 * Contract for a navigation menu built from modules: items are registered, placed in the panel,
 * rebuilt around an activated module, and cleared. NavigationPanelBase supplies the shared
 * behaviour.
 */
package com.lanbelor.patientportal.application.client.gui.widget.navigationpanel;

import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.module.Module;

import java.util.List;

public interface NavigationPanel extends IsWidget {

	void setMenuItems(List<Module<?>> modules);

	void addMainMenuItems(List<Module<?>> modules);

	void addAndSetMainMenuItems(List<Module<?>> modules);

	void handleModuleActivation(Module<?> module);

	void clearMenuItems();
}
