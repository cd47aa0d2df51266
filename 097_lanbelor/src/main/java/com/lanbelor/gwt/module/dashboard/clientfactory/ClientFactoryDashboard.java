package com.lanbelor.gwt.module.dashboard.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.presenter.DashboardOverviewPresenter;
import com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.resources.images.ResourceImagesDashboardOverviewModule;
import com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.view.DashboardOverviewView;
import com.lanbelor.gwt.module.dashboard.rpc.DashboardServiceAsync;

/**
 * Factory for the dashboard module's presenter, view, RPC service and images. Callers get it
 * through GWT.create, so deferred binding picks the implementation. The shown implementations
 * cache each object in a static field. The moduleContext passed to later calls is therefore
 * ignored once the object exists.
 */
public interface ClientFactoryDashboard {

    /**
     * @param moduleContext for retrieving module information from the current user session.
     * @return the main presenter of the dashboard module.
     * @throws Exception if initializing the module failed.
     */
    DashboardOverviewPresenter getPresenter(ModuleContext<DashboardOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception;

    /**
     * @param moduleContext for retrieving module information from the current user session.
     * @return the view of the dashboard module.
     */
    DashboardOverviewView getView(ModuleContext<DashboardOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext);

    /**
     * Return the rpc service of the dashboard module.
     * 
     * @return the rpc service.
     */
    DashboardServiceAsync getRpcService();

    /**
     * Resource bundle for the Dashboard module.
     *
     * @return the image resources.
     */
    ResourceImagesDashboardOverviewModule getImageResources();

}
