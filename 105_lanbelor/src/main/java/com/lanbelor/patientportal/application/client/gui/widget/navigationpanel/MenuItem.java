/*
 * Widget contract for one navigation entry: it carries the module it stands for and a selection
 * flag that NavigationPanelBase sets while it rebuilds the menu.
 */
package com.lanbelor.patientportal.application.client.gui.widget.navigationpanel;

import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.module.Module;

public interface MenuItem extends IsWidget {

	void setSelected(boolean isSelected);

	boolean isSelected();

	void setModule(Module<?> module);

	Module<?> getModule();
}
