/*
 * Supplies a NavigationItemCellWidget for each module to the shared navigation panel base and
 * returns no delimiter widget between items.
 */
package com.lanbelor.patientportal.application.client.gui.widget.navigationpanel;

import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.Module;

/**
 * Navigation panel with list.
 *
 */
public class NavigationPanelItemCellImpl extends NavigationPanelBase<NavigationItemCellWidget> {

	@Override
	public NavigationItemCellWidget createMenuItem(Module<?> module) {
		return new NavigationItemCellWidget(module);
	}
	
	@Override
	protected Widget createDelimiter() {
		return null;
	}
}
