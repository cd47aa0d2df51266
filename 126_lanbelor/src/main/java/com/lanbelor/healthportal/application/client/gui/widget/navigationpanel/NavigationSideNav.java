/*
 * Side navigation that highlights one menu entry per module and closes itself on narrow windows.
 * addMainModule records, by module id, the widget that receives the active style, and
 * handleModuleActivation looks entries up in that map. The resize handler and onLoad share the
 * alreadySmall flag, so the nav reacts only when the window width crosses the breakpoint.
 */
package com.lanbelor.healthportal.application.client.gui.widget.navigationpanel;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.patientportal.application.client.gui.widget.navigationpanel.MenuItem;

import gwt.material.design.client.js.Window;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialSideNav;

import java.util.HashMap;

public class NavigationSideNav extends MaterialSideNav {	
	
	protected HandlerRegistration pushResizeHandler;
	
	protected boolean alreadySmall = false;
	
	/**
	 * Keyed by module id. The first item registered for an id wins, and later duplicates are
	 * ignored.
	 */
	protected HashMap<String, IsWidget> menuItemMap = new HashMap<>();
	

	public NavigationSideNav() {
		setShowOnAttach(true);
	}	
	
	
	public void addMainModule(MenuItem menuItem) {
		MaterialPanel panel = new MaterialPanel();
		panel.add(menuItem);
		add(panel);
		// This must run after add(panel), because the panel has no parent until it is attached.
		// The item's grandparent is the widget that gets the active style.
		Widget parent = menuItem.asWidget().getParent().getParent();
		if (!menuItemMap.containsKey(menuItem.getModule().getId())) {
			menuItemMap.put(menuItem.getModule().getId(), parent);
		}
	}
	
	public void handleModuleActivation(Module<?> module) {
		if (module != null) {
			clearActive();
			// Walks up the parent chain and marks only the nearest registered ancestor. For
			// example, a submodule with no entry of its own highlights its parent's entry.
			for (Module<?> moduleToSetActive = module; moduleToSetActive != null; moduleToSetActive = moduleToSetActive.getParentModule()) {
				String moduleIdToSetActive = moduleToSetActive.getId();
				if (menuItemMap.containsKey(moduleIdToSetActive)) {
					menuItemMap.get(moduleIdToSetActive).asWidget().addStyleName("active");
					break;
				}
			}
		}
	}
	
	protected void initPush() {
		if (pushResizeHandler == null) {
			// The handler is registered only once. It hides the nav only when the window first
			// becomes narrow and shows it only when the window first becomes wide again. A user
			// who opens the nav while the window is narrow is therefore not closed again by
			// further resizes.
			pushResizeHandler = com.google.gwt.user.client.Window.addResizeHandler(resizeEvent -> {
				if (gwt.material.design.client.js.Window.matchMedia("all and (max-width: 992px)")) {
					if (isOpen() && !alreadySmall) {
						hide();
					}
					alreadySmall = true;
				} else {
					if (!isOpen() && alreadySmall) {
						show();
					}
					alreadySmall = false;
				}
			});
		}
	}
	
	@Override
	protected void onLoad() {
		super.onLoad();
		if (gwt.material.design.client.js.Window.matchMedia("all and (max-width: 992px)")) {
			alreadySmall = true;
		}
	}

}
