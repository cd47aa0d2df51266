/*
 * Registers the dashboard overview as an application module, supplying its id, authorization rule
 * name, icon and display texts. Its presenter and images come from the client factory chosen by
 * deferred binding. createAsync hands creation to the inherited createAsyncPresenter, and
 * createPresenter asks that factory for the presenter using this module's context.
 */
package com.lanbelor.gwt.module.dashboard.module.dashboardview.overview;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.config.ModuleConfig;
import com.lanbelor.gwt.module.dashboard.clientfactory.ClientFactoryDashboard;
import com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.presenter.DashboardOverviewPresenter;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class DashboardOverviewModule extends ModuleBase<DashboardOverviewPresenter> {

    /** Identifier of this module. */
    public final static String ID = ModuleResource.MODULE_DASHBOARD.getName();

    /** The config of this module. */
    protected ModuleConfig moduleConfig;

    /** The client factory of this module. **/
    protected ClientFactoryDashboard clientFactoryModule = GWT.create(ClientFactoryDashboard.class);

    /**
     * Display strings are fixed English literals written to inherited fields.
     */
    public DashboardOverviewModule() {
        toolTip = "Spirit Dashboard Overview";
        description = "Overview of Spirit Dashboard";
        displayName = "Dashboard";
    }

    public String getId() {
        return ID;
    }

    /**
     * Returns the enum constant's name, so the rule string is ACCESS_MODULE_DASHBOARD.
     */
    public String getAuthorizationRule() {
        return ModuleAuthorizationRule.ACCESS_MODULE_DASHBOARD.name();
    }

    public SVGResource getIconSvg() {        
        // With the shown factory implementations the image bundle is created once and cached
        // statically, so repeated icon requests reuse it.
        return clientFactoryModule.getImageResources().moduleIcon();
    }

    public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
        createAsyncPresenter(callback);
    }

    @Override
    protected DashboardOverviewPresenter createPresenter() throws Exception {
        // The shown factories cache the presenter in a static field, so later calls return the
        // first instance and ignore the new context.
        return clientFactoryModule.getPresenter(getModuleContext());
    }

}
