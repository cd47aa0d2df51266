/*
 * Material side navigation that shows on attach and keeps, for each module id, the wrapper widget
 * of that module's menu entry. handleModuleActivation calls clearActive and then marks the nearest
 * registered module in the parent chain as active. After initPush, a resize handler closes the nav
 * when the viewport falls to 992px wide or less and reopens it when the viewport grows past that.
 * The alreadySmall flag, seeded in onLoad, records the last size class so each crossing acts once.
 */
package com.lanbelor.patientportal.application.client.gui.widget.navigationpanel;

import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.Module;

import gwt.material.design.client.js.Window;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialSideNav;

import java.util.HashMap;

/**
 * Navigation side nav panel.
 *
 */
public class NavigationSideNav extends MaterialSideNav {

	protected HandlerRegistration pushResizeHandler;
	protected boolean alreadySmall = false;
	
	protected HashMap<String, IsWidget> menuItemMap = new HashMap<>();
	
	public NavigationSideNav() {
		super();
		setShowOnAttach(true);
	}
	
	public void addMainModule(MenuItem menuItem) {
		MaterialPanel panel = new MaterialPanel();
		panel.add(menuItem);
		add(panel);
		Widget aWrapper = menuItem.asWidget().getParent().getParent();
		
		// The first registration for an id wins; an entry with a duplicate id is still added to
		// the nav, but its wrapper is not tracked.
		if (!menuItemMap.containsKey(menuItem.getModule().getId())) {
			menuItemMap.put(menuItem.getModule().getId(), aWrapper);
		};
	}
	
	public void handleModuleActivation(Module<?> module) {
		if (module != null) {
			clearActive();
			Module<?> moduleToSetActive = module;
			
			// A module with no entry of its own highlights its nearest registered ancestor; if no
			// ancestor is registered, nothing is marked active.
			while (moduleToSetActive != null) {
				String moduleIdToSetActive = moduleToSetActive.getId();
				
				if (menuItemMap.containsKey(moduleIdToSetActive)) {
					menuItemMap.get(moduleIdToSetActive).asWidget().addStyleName("active");
					break;
				}
				
				moduleToSetActive = moduleToSetActive.getParentModule();
			}
		}
	}
	
	protected void initPush() {
		if (pushResizeHandler == null) {
			pushResizeHandler = com.google.gwt.user.client.Window.addResizeHandler(new ResizeHandler() {
				
				@Override
				public void onResize(ResizeEvent event) {
					boolean matchSmaller = gwt.material.design.client.js.Window.matchMedia("all and (max-width: 992px)");
					if (matchSmaller) {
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
				}
			});
		}
	}
	
	@Override
	protected void onLoad() {
		super.onLoad();
		boolean matchSmaller = gwt.material.design.client.js.Window.matchMedia("all and (max-width: 992px)");
		if (matchSmaller) {
			alreadySmall = true;
		}
	}
}
