/*
 * Renders a module hierarchy as a row of Material breadcrumbs and acts as the view of
 * NavigationHistoryComposite. The composite supplies the list ordered from the root to the active
 * module, and each entry becomes one breadcrumb appended to this panel. Each crumb links to its
 * module's history token unless the module is a folder.
 */
package com.lanbelor.patientportal.application.client.gui.widget.breadcrumbs;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.patientportal.application.client.resources.ResourcesFactoryPatientPortal;

import gwt.material.design.client.ui.MaterialBreadcrumb;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.ArrayList;

public class BreadCrumbMaterialViewImpl extends MaterialPanel implements
		NavigationHistoryComposite.NavigationHistoryView {

	/**
	 * Shared by all instances; each constructor calls ensureInjected, which injects the stylesheet
	 * only once however many views are created.
	 */
	protected static ResourcesFactoryPatientPortal RESOURCES_FACTORY_PATIENT_PORTAL = GWT
			.create(ResourcesFactoryPatientPortal.class);

	protected NavigationHistoryComposite presenter;

	public BreadCrumbMaterialViewImpl() {
		RESOURCES_FACTORY_PATIENT_PORTAL.getResourcesPatientPortal().gss()
				.ensureInjected();
	}

	@Override
	public void setPresenter(NavigationHistoryComposite presenter) {
		this.presenter = presenter;
	}

	@Override
	public NavigationHistoryComposite getPresenter() {
		return this.presenter;
	}

	@Override
	public void setNavigationHistory(ArrayList<Module<?>> navigationHistoryHierarchy) {

		// Appends without clearing, so callers must clear first, as
		// NavigationHistoryComposite.setActiveModule does, or crumbs from an earlier call remain.
		for (int i = 0; i < navigationHistoryHierarchy.size(); i++) {
			Module<?> currentModuleFinal = navigationHistoryHierarchy.get(i);

			MaterialBreadcrumb breadCrumbItem = new MaterialBreadcrumb();

			breadCrumbItem.setText(currentModuleFinal.getDisplayName());
			breadCrumbItem.setTitle(currentModuleFinal.getToolTip());

			// Folder modules get no history token, so their crumb does not navigate, and the
			// default cursor keeps it from looking clickable.
			if (!currentModuleFinal.isFolder()) {
				breadCrumbItem.setTargetHistoryToken(currentModuleFinal.getId());
			} else {
				breadCrumbItem.getElement().getStyle().setCursor(Style.Cursor.DEFAULT);
			}
			add(breadCrumbItem);
		}
	}

	@Override
	public void clearNavigationHistory() {
		clear();
	}
}
