/*
 * Client factory variant that builds the Mat view implementation of the dashboard overview,
 * inheriting the RPC service, image resources and presenter creation from the base factory.
 */
package com.lanbelor.gwt.module.dashboard.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.presenter.DashboardOverviewPresenter;
import com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.view.DashboardOverviewView;
import com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.view.DashboardOverviewViewMatImpl;

/**
 * Mat implementation of the client factory, using mat view implementations.
 */
public class ClientFactoryDashboardMatImpl extends ClientFactoryDashboardImpl {

    @Override
    public DashboardOverviewView getView(ModuleContext<DashboardOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
        // The view field is static and shared with the base class, so whichever factory creates
        // the view first fixes its type for the session; the inherited getPresenter calls this
        // override and so receives the Mat view.
        if (view == null) {
            view = new DashboardOverviewViewMatImpl(moduleContext);
        }
        return view;
    }

}
