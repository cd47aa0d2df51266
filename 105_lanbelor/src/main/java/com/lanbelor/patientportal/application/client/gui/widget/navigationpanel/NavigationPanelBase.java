/*
 * Keeps one menu item per module id, created on demand by the subclass factory, plus an ordered
 * list of top-level items. Registration through addMenuItem and its callers walks each module's
 * submodule tree, so every descendant also gets an item. setMenuItems and handleModuleActivation
 * only look items up by id and place them in the flow panel. Items must be registered before they
 * can be shown or selected; unregistered modules are skipped.
 */
package com.lanbelor.patientportal.application.client.gui.widget.navigationpanel;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.Module;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class NavigationPanelBase<T extends MenuItem> extends Composite
		implements NavigationPanel {

	protected FlowPanel navigationPanel;

	/**
	 * Top-level items in registration order with no duplicates; this is the list the panel shows
	 * after an activation.
	 */
	protected List<T> mainMenuItems = new ArrayList<T>();

	/**
	 * Keyed by module id, so two modules that share an id share one item.
	 */
	protected HashMap<String, T> menuItems = new HashMap<String, T>();

	protected Module<?> lastActiveModule = null;

	public NavigationPanelBase() {
		this.navigationPanel = new FlowPanel();

		initWidget(this.navigationPanel);
	}

	@Override
	public void addMainMenuItems(List<Module<?>> modules) {
		addMenuItems(modules, true);
	}

	public void addMainMenuItem(Module<?> module) {
		addMenuItem(module, true);
	}

	/**
	 * Registration comes first because setMenuItems only shows modules that are already in the
	 * map.
	 */
	@Override
	public void addAndSetMainMenuItems(List<Module<?>> modules) {
		addMainMenuItems(modules);
		setMenuItems(modules);
	}

	/**
	 * Appends without clearing the panel first; an item that is already shown is moved to the end
	 * rather than duplicated, because a GWT widget has only one parent.
	 */
	@Override
	public void setMenuItems(List<Module<?>> modules) {
		List<T> menuItemList = new ArrayList<T>();
		for (Module<?> currentModule : modules) {
			T menuItem = this.menuItems.get(currentModule.getId());
			// modules without a menu item are skipped
			if (menuItem != null) {
				menuItemList.add(menuItem);
			}
		}

		for (T currentMenuImage : menuItemList) {
			this.navigationPanel.add(currentMenuImage);
		}
	}

	public void addDelimiter(HasWidgets menuPanel) {
	}

	public void addMenuItems(List<Module<?>> modules, boolean areMainModules) {

		for (Module<?> currentModule : modules) {
			addMenuItem(currentModule, areMainModules);
		}

	}

	protected abstract T createMenuItem(Module<?> module);

	protected abstract Widget createDelimiter();

	/**
	 * An existing item is reused, so a module registered first as a submodule and later as a main
	 * module keeps the same item, which is then added to mainMenuItems. The recursion registers
	 * the whole subtree as non-main.
	 */
	public void addMenuItem(Module<?> module, boolean isMainModule) {

		T menuItem = this.menuItems.get(module.getId());
		if (menuItem == null) {
			menuItem = createMenuItem(module);

			this.menuItems.put(module.getId(), menuItem);
		}

		if (isMainModule && !this.mainMenuItems.contains(menuItem)) {
			this.mainMenuItems.add(menuItem);
		}

		for (Module<?> currentSubModule : module.getSubModules()) {
			addMenuItem(currentSubModule, false);
		}
	}

	/**
	 * Clears the panel, deselects every item, marks the active item and its ancestors as selected,
	 * and then shows the top-level items; with C under B under A, the items of C, B and A are
	 * selected and mainMenuItems fills the panel.
	 */
	@Override
	public void handleModuleActivation(Module<?> module) {

		// first deselect all menu items
		deselectAllMenuItems();

		// build the new set of hierarchy items
		navigationPanel.clear();
		T activeMenuItem = this.menuItems.get(module.getId());
		List<IsWidget> moduleHierarchy = new ArrayList<IsWidget>();
		long timeStop = System.currentTimeMillis();
		createModuleHierarchy(activeMenuItem, moduleHierarchy);
		for (IsWidget currentMenuImage : moduleHierarchy) {
			if (currentMenuImage != null) {
				this.navigationPanel.add(currentMenuImage);
			}
		}
		System.out.println("MenuCreationTook: "
				+ (System.currentTimeMillis() - timeStop));
	}

	/**
	 * Recurses upward: it selects the given item and then moves to the parent's item; at the root,
	 * or when the item is null because the module or its parent has no item, it prepends
	 * mainMenuItems and stops.
	 */
	protected void createModuleHierarchy(T selectedMenuItem,
			List<IsWidget> moduleHierarchy) {

		if (selectedMenuItem != null) {

			selectedMenuItem.setSelected(true);

			Collection<Module<?>> subModules = new ArrayList<Module<?>>();

			if (subModules.size() > 0) {
				// add the submodules at the beginning
				moduleHierarchy.addAll(0, getModulesAsMenuItems(subModules));
			}

			// now determine the parent modules of the current module
			Module<?> parentModule = selectedMenuItem.getModule()
					.getParentModule();
			if (parentModule != null) {
				createModuleHierarchy(getModuleAsMenuItem(parentModule),
						moduleHierarchy);
			} else {
				// add to the top level modules
				moduleHierarchy.addAll(0, this.mainMenuItems);
			}
		} else {
			// add the top level nodes because there is no module selected
			// otherwise the top module will be cleared from the menu
			moduleHierarchy.addAll(0, this.mainMenuItems);
		}
	}

	protected void deselectAllMenuItems() {
		for (T currentMenuItem : this.menuItems.values()) {
			currentMenuItem.setSelected(false);
		}
	}

	/**
	 * A module without an item adds a null entry to the list; handleModuleActivation skips null
	 * widgets when it fills the panel.
	 */
	protected List<T> getModulesAsMenuItems(Collection<Module<?>> modules) {
		List<T> menuItemList = new ArrayList<T>();
		for (Module<?> currentModule : modules) {
			menuItemList.add(getModuleAsMenuItem(currentModule));
		}
		return menuItemList;
	}

	protected T getModuleAsMenuItem(Module<?> module) {
		return this.menuItems.get(module.getId());
	}

	/**
	 * After this, modules must be registered again before setMenuItems or an activation can show
	 * anything.
	 */
	@Override
	public void clearMenuItems() {
		this.navigationPanel.clear();
		this.mainMenuItems.clear();
		this.menuItems.clear();
	}
}
