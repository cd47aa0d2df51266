/*
 * Presenter side of the breadcrumb trail: given the active module, it follows parent links up to
 * the root, builds a list with the root first, and hands it to a NavigationHistoryView. The
 * default view is a BreadCrumbMaterialViewImpl. The constructor registers itself with the view, so
 * the view can reach its presenter.
 */
package com.lanbelor.patientportal.application.client.gui.widget.breadcrumbs;

import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.Module;

import java.util.ArrayList;

public class NavigationHistoryComposite implements IsWidget,
		NavigationHistoryPanel {

	protected NavigationHistoryView view;

	public interface NavigationHistoryView extends IsWidget {

		void setPresenter(NavigationHistoryComposite presenter);

		NavigationHistoryComposite getPresenter();

		void setNavigationHistory(ArrayList<Module<?>> navigationHistoryHierarchy);

		void clearNavigationHistory();
	}

	public NavigationHistoryComposite() {
		this(new BreadCrumbMaterialViewImpl());
	}

	/**
	 * view must not be null; it is told about its presenter right away.
	 */
	public NavigationHistoryComposite(NavigationHistoryView view) {
		this.view = view;
		view.setPresenter(this);
	}

	@Override
	public Widget asWidget() {
		return view.asWidget();
	}

	@Override
	public void setActiveModule(Module<?> module) {
		// get the hierarchy of the module that will be displayed
		clearNavigationHistory();
		ArrayList<Module<?>> moduleHierarchy = new ArrayList<Module<?>>();
		createModuleHierarchy(module, moduleHierarchy);

		view.setNavigationHistory(moduleHierarchy);
	}

	@Override
	public void clearNavigationHistory() {
		view.clearNavigationHistory();
	}

	/**
	 * Inserts at index 0 before recursing to the parent, so the root ends up first: for C with
	 * parent B with parent A, the list grows [C], then [B, C], then [A, B, C]. The recursion ends
	 * at the module whose parent is null.
	 */
	protected void createModuleHierarchy(Module<?> module,
			ArrayList<Module<?>> moduleHierarchy) {
		moduleHierarchy.add(0, module);
		Module<?> parentModule = module.getParentModule();
		if (parentModule != null) {
			createModuleHierarchy(parentModule, moduleHierarchy);
		}
	}

}
