/*
 * Presenter of the dashboard overview that hosts dashboard panels supplied by other modules. On
 * first activation it looks up each listed module id in the module manager and asks that module to
 * create its dashboard presenter asynchronously. Each created presenter is recorded in dashboards,
 * its widget is added to the view, and it is activated at once. Later onActivate and onPassivate
 * calls are forwarded to every recorded sub-presenter, so the dashboards list is the state that
 * links these lifecycle methods.
 */
package com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.presenter;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.view.DashboardOverviewView;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.gwt.mvp.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of module presenter interface.
 */
public class DashboardOverviewPresenterImpl extends PresenterBase<DashboardOverviewPresenter, DashboardOverviewView> implements DashboardOverviewPresenter {

    /** Holds the opened dashboard sub module presenters. */
    protected List<Presenter<?, View<?>>> dashboards = new ArrayList<Presenter<?, View<?>>>();

    /**
     * Constructor.
     * 
     * @param view the view for presenting the module
     * @param moduleContext instance of the current module context
     * @throws Exception if creating the presenter failed
     */
    public DashboardOverviewPresenterImpl(ModuleContext<DashboardOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext, DashboardOverviewView view)
            throws Exception {
        super(moduleContext, view);
    }

    @Override
    protected void initializeInternal(final AsyncCallback<Boolean> onFinish) {
        // Registers this presenter with the view before reporting success, so the view can call
        // back as soon as initialization finishes.
        view.setPresenter(DashboardOverviewPresenterImpl.this);
        onFinish.onSuccess(true);
    }

    @Override
    public void afterInitialized(final AsyncCallback<Boolean> onFinish) {
        bind();
        onFinish.onSuccess(true);
    }

    @Override
    protected SpiritGwtApplicationModuleConfig getModuleClientConfig() {
        return super.getModuleClientConfig();
    }

    /**
     * Repeats the registration done in initializeInternal; calling it again only sets the same
     * presenter once more.
     */
    public void bind() {
        view.setPresenter(DashboardOverviewPresenterImpl.this);
    }

    @Override
    public DashboardOverviewView getView() {
        return view;
    }

    @Override
    public void onActivate() {
        // Sub-dashboards are activated in the order they were added; those still loading are not
        // in the list yet and are activated by onCreated instead.
        SpiritGwtApplicationAccess.get().log().info(getClass().getSimpleName() + "-OnActivate");
        // onActivate all sub components
        for (Presenter<?, View<?>> currentDashboard : dashboards) {
            currentDashboard.onActivate();
        }
    }

    @Override
    public void onFirstActivate() {
        SpiritGwtApplicationAccess.get().log().info(getClass().getSimpleName() + "-OnFirstActivate");
        // add all active sub components
        ArrayList<String> moduleIds = new ArrayList<String>();
        // Only the licensing management module is listed, so at most one sub-dashboard is
        // requested; adding ids here extends the set of embedded dashboards.
        moduleIds.add(ModuleResource.MODULE_LICENSING_MANAGEMENT.getName());
        for (String currentModuleId : moduleIds) {
            // A module id not registered in the module manager yields null and is skipped with a
            // debug log.
            final Module<?> foundModule = getModule().getModuleManager().getModule(currentModuleId);
            clientFactory.getLogger().debug("lookingfor.module: " + currentModuleId);
            if (foundModule != null) {
                clientFactory.getLogger().debug("module found");
                // Creation is asynchronous, so this method returns before the callback runs;
                // foundModule is final so the callback can read its id.
                foundModule.createAsyncDashboard(new CallbackCreateAsync<Presenter<?, View<?>>>() {
                    
                    @Override
                    public void onLoadStart() {
                        clientFactory.getLogger().debug("foundModule.createAsyncDashboard-Load-Start");
                    }

                    @Override
                    public void onLoadFinished() {
                        clientFactory.getLogger().debug("foundModule.createAsyncDashboard-Load-Finished");
                    }

                    @Override
                    public void onCreated(Presenter<?, View<?>> createdInstance) {
                        clientFactory.getLogger().error("foundModule.createAsyncDashboard-onCreated");
                        // A null instance is ignored, leaving both the list and the view
                        // unchanged.
                        if (createdInstance != null) {
                            dashboards.add(createdInstance);
                            // add sub dashboard view as a view
                            view.addDashboard(createdInstance.getView().asWidget(), foundModule.getId());
                            // activate the created dashboard immediately
                            if (createdInstance.isFirstActivate()) {
                                createdInstance.onFirstActivate();
                                createdInstance.setFirstActivate(false);
                            }
                            createdInstance.onActivate();
                        }
                    }
                    
                    @Override
                    public void onCreateFailed(Throwable reason) {
                        // A failed creation is only logged; nothing is added to the list or the
                        // view.
                        clientFactory.getLogger().error("foundModule.createAsyncDashboard-onCreateFailed: " + reason);
                    }
                });
            } else {
                clientFactory.getLogger().debug("module not found");
            }
        }
    }

    @Override
    public void onPassivate() {
        SpiritGwtApplicationAccess.get().log().info(getClass().getSimpleName() + "-onPassivate");
        // onPassivate all sub components
        for (Presenter<?, View<?>> currentDashboard : dashboards) {
            // Walks the same list as onActivate, so every sub-dashboard whose creation has
            // finished is passivated together with the overview.
            currentDashboard.onPassivate();
        }
    }

}
