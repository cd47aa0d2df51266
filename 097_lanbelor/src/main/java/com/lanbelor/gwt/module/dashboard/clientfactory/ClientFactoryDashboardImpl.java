package com.lanbelor.gwt.module.dashboard.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.presenter.DashboardOverviewPresenter;
import com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.presenter.DashboardOverviewPresenterImpl;
import com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.resources.images.ResourceImagesDashboardOverviewModule;
import com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.view.DashboardOverviewView;
import com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.view.DashboardOverviewViewImpl;
import com.lanbelor.gwt.module.dashboard.rpc.DashboardService;
import com.lanbelor.gwt.module.dashboard.rpc.DashboardServiceAsync;

/**
 * Class responsible for creating instances of all required classes for this module.
 * 
 * The instances are bound to this class and hence only created once per browser session.
 */
public class ClientFactoryDashboardImpl implements ClientFactoryDashboard {

    /** The client factory of the client module. */
    protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);

    /** The main view of the dashboard module. */
    protected static DashboardOverviewView view;

    /** The main presenter of the dashboard module. */
    protected static DashboardOverviewPresenter presenter;

    /** The service that is used to communicate with the server for module related functionality. */
    protected static DashboardServiceAsync rpcService;

    /** Holds the generated image resources. */
    protected static ResourceImagesDashboardOverviewModule IMAGE_RESOURCE = null;

    /**
     * All fields are static and shared with the subclasses. Whichever factory creates an object
     * first fixes it for every factory instance. The RPC proxy is created on first call only.
     */
    @Override
    public DashboardServiceAsync getRpcService() {
        if (rpcService == null) {
            rpcService = GWT.create(DashboardService.class);
        }
        return rpcService;
    }

    @Override
    public ResourceImagesDashboardOverviewModule getImageResources() {
        // The image bundle is generated on first use and reused afterwards.
        if (IMAGE_RESOURCE == null) {
            IMAGE_RESOURCE = GWT.create(ResourceImagesDashboardOverviewModule.class);
        }
        return IMAGE_RESOURCE;
    }

    @Override
    public DashboardOverviewView getView(ModuleContext<DashboardOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
        // The view keeps the context of the first call; contexts passed later are not applied.
        if (view == null) {
            view = new DashboardOverviewViewImpl(moduleContext);
        }
        return view;
    }

    @Override
    public DashboardOverviewPresenter getPresenter(ModuleContext<DashboardOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception {
        // The view is created through getView, so the presenter and getView always share one view.
        // If the constructor throws, presenter stays null and the next call tries again.
        if (presenter == null) {
            presenter = new DashboardOverviewPresenterImpl(moduleContext, getView(moduleContext));
        }
        return presenter;
    }
}
