/*
 * Describes the Clinical Items module to the module framework: its id, icon, display texts and an
 * unrestricted authorization rule. It builds its presenter through a GWT-generated client factory.
 * The asynchronous path goes through createAsync, which hands off to the inherited
 * createAsyncPresenter. createPresenter asks the factory for the presenter and passes along this
 * module's context.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.clientfactory.ClientFactoryGPData;
import com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.resources.GPDataResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class GPDataClinicalItemsModule extends ModuleBase<GPDataPresenter> {

    /**
     * The id is the name of the MODULE_GPDATA_CLINICALITEMS constant, so it is defined in one
     * place with the other module identifiers.
     */
    public static final String ID = ModuleResource.MODULE_GPDATA_CLINICALITEMS.getName();
    protected ClientFactoryGPData clientFactoryModule;

    public GPDataClinicalItemsModule() {
        // GWT.create picks the factory implementation by deferred binding, and each module object
        // gets its own factory. ClientFactoryGPDataImpl still caches its view and presenter
        // statically.
        clientFactoryModule = GWT.create(ClientFactoryGPData.class);
        toolTip = "Tooltip of GPData";
        description = "Description of GPData";
        displayName = "Clinical Items";
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public SVGResource getIconSvg() {
        return GPDataResources.ACCESS.moduleIcon();
    }

    @Override
    public String getAuthorizationRule() {
        // The rule is returned as the enum constant's name string, not as the constant itself.
        return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
    }

    @Override
    protected GPDataPresenter createPresenter() throws Exception {
        // This uses the context held by ModuleBase, so it must run once that context is set.
        // Exceptions from the factory propagate to the caller.
        return clientFactoryModule.getPresenter(getModuleContext());
    }

    @Override
    public void createAsync(final CallbackCreateAsync<Presenter<?, ?>> callback) {
        createAsyncPresenter(callback);
    }

    @Override
    public SpiritGwtApplicationModuleConfig getModuleClientConfig() {
        return super.getModuleClientConfig();
    }
}
