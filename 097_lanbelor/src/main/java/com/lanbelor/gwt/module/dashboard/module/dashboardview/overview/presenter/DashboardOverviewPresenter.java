package com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.presenter;

import com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.view.DashboardOverviewView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * Presenter of the dashboard overview module.
 */
public interface DashboardOverviewPresenter extends Presenter<DashboardOverviewPresenter, DashboardOverviewView> {

}
