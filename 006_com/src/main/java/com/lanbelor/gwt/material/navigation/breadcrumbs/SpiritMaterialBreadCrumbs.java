/*
 * Rebuilds the bread crumbs for a module: one link per module from its root ancestor down to
 * itself, each pointing at "#" plus the module's id.
 */
package com.lanbelor.gwt.material.navigation.breadcrumbs;

import com.lanbelor.gwt.module.Module;

import gwt.material.design.client.ui.MaterialBreadcrumb;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * The bread crumbs of the active module: its ancestors and itself, each opening its module.
 */
public class SpiritMaterialBreadCrumbs extends MaterialPanel {

	public SpiritMaterialBreadCrumbs() {
		super();
		addStyleName("spiritMaterialBreadCrumbs");
	}

	public void setActiveModule(Module<?> module) {
		clear();
		List<Module<?>> path = new ArrayList<Module<?>>();
		for (Module<?> current = module; current != null; current = current.getParentModule()) {
			// Inserting at index 0 while walking up the parents gives root-first order. A null
			// module leaves the panel empty.
			path.add(0, current);
		}
		for (Module<?> current : path) {
			MaterialBreadcrumb breadcrumb = new MaterialBreadcrumb(current.getDisplayName());
			breadcrumb.setHref("#" + current.getId());
			add(breadcrumb);
		}
	}
}
