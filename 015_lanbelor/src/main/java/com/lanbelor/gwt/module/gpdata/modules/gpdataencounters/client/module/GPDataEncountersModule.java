/*
 * Registers the encounters view of GP data as an application module. The constructor sets its
 * display texts, getId returns the ID taken from ModuleResource, and access is marked
 * unrestricted. createPresenter obtains the presenter, and with it the view, from the client
 * factory for this module's context. createAsync leaves asynchronous creation to the base class's
 * createAsyncPresenter.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.clientfactory.ClientFactoryGPData;
import com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.resources.GPDataResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class GPDataEncountersModule extends ModuleBase<GPDataPresenter>
{
    public GPDataEncountersModule()
    {
        super();
        
        toolTip      = "Tooltip of GPData";
        description  = "Description of GPData";
        displayName  = "Encounters";
    }
    
    public static final String ID = ModuleResource.MODULE_GPDATA_ENCOUNTERS.getName();
    
    public String getId()
    {
        return ID;
    }
    
    public SVGResource getIconSvg()
    {
        return GPDataResources.ACCESS.moduleIcon();
    }
    
    public String getAuthorizationRule()
    {
        return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
    }
    
    protected ClientFactoryGPData clientFactoryModule = GWT.create(ClientFactoryGPData.class);
    
    @Override
    protected GPDataPresenter createPresenter() throws Exception
    {
        // The factory keeps a single presenter in a static field, so every module instance gets
        // the same presenter, built with the context of the first call.
        return (clientFactoryModule.getPresenter(getModuleContext()));
    }
    
    public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback)
    {
        createAsyncPresenter(callback);
    }
    
    public SpiritGwtApplicationModuleConfig getModuleClientConfig() 
    {
        return super.getModuleClientConfig();
    }
}
