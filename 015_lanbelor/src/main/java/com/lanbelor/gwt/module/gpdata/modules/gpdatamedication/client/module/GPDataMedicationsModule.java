/*
 * Registers the medications module with the application. It supplies the module ID taken from
 * ModuleResource, the display texts, an icon and an unrestricted authorization rule. It builds the
 * presenter through a GWT-created client factory, passing the module's own context, and
 * createAsync hands creation to the base class's createAsyncPresenter.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.clientfactory.ClientFactoryGPData;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.resources.GPDataResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class GPDataMedicationsModule extends ModuleBase<GPDataPresenter>
{

    /**
     * GWT.create resolves the factory implementation, which supplies the presenter and its view.
     */
    protected ClientFactoryGPData    clientFactoryModule    = GWT.create(ClientFactoryGPData.class);
    public static final String ID
        = ModuleResource.MODULE_GPDATA_MEDICATION.getName();

    /**
     * These are the texts the module shows for its tooltip, description and display name.
     */
    public GPDataMedicationsModule()
    {
        toolTip = "Tooltip of GPData";
        description = "Description of GPData";
        displayName = "Medications";
    }


    @Override
    public String getId()
    {
        return ID;
    }


    @Override
    public SVGResource getIconSvg()
    {
        // The icon comes from this module's own resource bundle.
        return GPDataResources.ACCESS.moduleIcon();
    }


    @Override
    public String getAuthorizationRule()
    {
        // The name of the unrestricted rule is returned, so access to this module is not tied to a
        // specific authorization.
        return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
    }


    @Override
    protected GPDataPresenter createPresenter() throws Exception
    {
        // The module context is passed through so the presenter and its view are built against
        // this module's configuration.
        return clientFactoryModule.getPresenter(getModuleContext());

    }


    @Override
    public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback)
    {
        this.createAsyncPresenter(callback);
    }


    @Override
    public SpiritGwtApplicationModuleConfig getModuleClientConfig()
    {
        return super.getModuleClientConfig();
    }

}
