/*
 * Side-navigation entry for a plain module: the superclass Material link with the module id as its
 * history token, so a click navigates to that module.
 */
package com.lanbelor.patientportal.application.client.gui.widget.navigationpanel;

import com.lanbelor.gwt.module.Module;

public class NavigationItemLink extends NavigationItemMaterial {

	public NavigationItemLink(Module<?> module) {
		super(module);

		setTargetHistoryToken(module.getId());

	}
}
