/*
 * Contract for a component that shows the path to the active module and can be emptied;
 * NavigationHistoryComposite implements it.
 */
package com.lanbelor.patientportal.application.client.gui.widget.breadcrumbs;

import com.lanbelor.gwt.module.Module;

public interface NavigationHistoryPanel {
	
	void setActiveModule(Module<?> module);
	
	void clearNavigationHistory();
}
