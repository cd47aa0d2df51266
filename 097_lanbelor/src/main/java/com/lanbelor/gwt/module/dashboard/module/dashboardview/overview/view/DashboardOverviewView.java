package com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.view;

import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.presenter.DashboardOverviewPresenter;
import com.lanbelor.gwt.mvp.view.View;

/**
 * View of the dashboard overview: shows the dashboards (sub dashboards) of other modules.
 */
public interface DashboardOverviewView extends View<DashboardOverviewPresenter> {

	/**
	 * Adds the widget of a module's dashboard.
	 *
	 * @param dashboard the dashboard's widget
	 * @param moduleId the id of the module the dashboard belongs to
	 */
	void addDashboard(Widget dashboard, String moduleId);
}
