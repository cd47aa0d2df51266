/*
 * Side-navigation entry for a module that has submodules. With exactly one submodule, the link
 * shows and targets that submodule instead of the folder. Otherwise it opens a dropdown with a
 * link for each submodule, or a single "Empty" entry when there are none.
 */
package com.lanbelor.patientportal.application.client.gui.widget.navigationpanel;

import com.lanbelor.gwt.module.Module;

import gwt.material.design.client.ui.MaterialDropDown;
import gwt.material.design.client.ui.MaterialLink;

public class NavigationItemFolder extends NavigationItemMaterial {

	/**
	 * Stays null in the single-submodule case.
	 */
	MaterialDropDown dropDown = null;

	public NavigationItemFolder(Module<?> module) {
		super(module);

		// setText here replaces the folder name set by the superclass constructor.
		if (module.getSubModules().size() == 1) {
			Module<?> subModule = module.getSubModules().iterator().next();
			setText(subModule.getDisplayName());
			setTargetHistoryToken(subModule.getId());
		} else {
			// The activator id ties the dropdown to this link through setActivates; it includes
			// the module id so that several folders on one page get distinct ids.
			String activator = "sideNavDropDown" + module.getId();
			dropDown = new MaterialDropDown(activator);
			dropDown.addStyleName("sideNavModuleFolderDropDown");

			if (module.getSubModules().isEmpty()) {
				dropDown.add(new MaterialLink("Empty"));
			} else {
				for (Module<?> currentSubModule : module.getSubModules()) {
					MaterialLink link = new MaterialLink();
					link.setText(currentSubModule.getDisplayName());
					link.setTargetHistoryToken(currentSubModule.getId());
					dropDown.add(link);
				}
			}
			dropDown.setConstrainWidth(false);
			this.setActivates(activator);
			add(dropDown);
		}
	}
}
