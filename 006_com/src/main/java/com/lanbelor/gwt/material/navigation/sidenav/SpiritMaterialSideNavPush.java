package com.lanbelor.gwt.material.navigation.sidenav;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.events.ModuleManagerChangedEvent;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialSideNavPush;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The side navigation of a material application: one entry per visible main module, followed, for a folder
 * module, by the entries of its visible sub modules (another module's sub modules open from its screen). An
 * entry opens its module through the history token of the module's id; the entry of the active module (or of
 * its nearest ancestor that has one) is marked active. A module hidden or shown later (ModuleManager.hideModule)
 * leaves or joins the navigation.
 */
public class SpiritMaterialSideNavPush extends MaterialSideNavPush {

	protected static final String STYLE_ACTIVE = "active";

	protected static final String STYLE_SUB_MODULE = "spiritSideNavSubModule";

	protected Map<String, MaterialLink> menuItems = new HashMap<String, MaterialLink>();

	protected List<MaterialLink> menuLinks = new ArrayList<MaterialLink>();

	protected MaterialLabel labelPoweredBy = new MaterialLabel("powered by Spirit");

	protected List<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>();

	protected Module<?> activeModule;

	public SpiritMaterialSideNavPush() {
		super();
		GWT.<ClientFactory>create(ClientFactory.class).getEventBus().addHandler(ModuleManagerChangedEvent.TYPE, event -> {
			reinitMenuItems(modules);
			handleModuleActivation(activeModule);
		});
		labelPoweredBy.setFontSize("0.8em");
		labelPoweredBy.getElement().getStyle().setProperty("textAlign", "center");
	}

	/**
	 * Shows or hides the "powered by" line at the end of the navigation.
	 */
	public void enablePoweredBy(boolean enabled) {
		if (enabled) {
			add(labelPoweredBy);
		} else {
			labelPoweredBy.removeFromParent();
		}
	}

	/**
	 * Replaces the entries with those of the given main modules.
	 */
	public void reinitMenuItems(List<Module<? extends Presenter<?, ?>>> modules) {
		this.modules = modules;
		for (MaterialLink link : menuLinks) {
			link.getParent().removeFromParent();
		}
		menuLinks.clear();
		menuItems.clear();
		boolean poweredBy = labelPoweredBy.getParent() != null;
		labelPoweredBy.removeFromParent();
		for (Module<? extends Presenter<?, ?>> module : modules) {
			if (module.isHidden()) {
				continue;
			}
			addMenuItem(module, false);
			if (module.isFolder() && module.getModuleManager() != null) {
				for (Module<? extends Presenter<?, ?>> subModule : module.getSubModulesVisible()) {
					addMenuItem(subModule, true);
				}
			}
		}
		if (poweredBy) {
			add(labelPoweredBy);
		}
	}

	protected void addMenuItem(Module<? extends Presenter<?, ?>> module, boolean subModule) {
		if (menuItems.containsKey(module.getId())) {
			return;
		}
		// the second argument is a history token, which the link turns into its href "#<id>"
		MaterialLink link = new MaterialLink(module.getDisplayName(), module.getId());
		link.setTitle(module.getToolTip());
		link.getElement().setAttribute("data-module", module.getId());
		if (subModule) {
			link.addStyleName(STYLE_SUB_MODULE);
			link.getElement().getStyle().setPaddingLeft(48, com.google.gwt.dom.client.Style.Unit.PX);
		}
		add(link);
		menuItems.put(module.getId(), link);
		menuLinks.add(link);
	}

	/**
	 * Marks the entry of the module, or of its nearest ancestor that has one, as the active one.
	 */
	public void handleModuleActivation(Module<?> module) {
		if (module == null) {
			return;
		}
		activeModule = module;
		for (MaterialLink link : menuLinks) {
			link.getParent().removeStyleName(STYLE_ACTIVE);
		}
		for (Module<?> current = module; current != null; current = current.getParentModule()) {
			MaterialLink link = menuItems.get(current.getId());
			if (link != null) {
				link.getParent().addStyleName(STYLE_ACTIVE);
				break;
			}
		}
	}
}
