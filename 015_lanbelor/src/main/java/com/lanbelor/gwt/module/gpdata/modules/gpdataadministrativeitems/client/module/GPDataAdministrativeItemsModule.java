/*
 * Registers the administrative items screen as an application module. It supplies a fixed id,
 * English labels, an icon and an unrestricted authorization rule, and it builds its presenter
 * through a deferred-bound client factory. The base class drives creation: createAsync hands the
 * callback to it, and createPresenter supplies the presenter from the module context.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.clientfactory.ClientFactoryGPData;
import com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.resources.GPDataResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class GPDataAdministrativeItemsModule
extends ModuleBase<GPDataPresenter>
{
    
    /**
     * Taken from the shared module resource entry rather than a literal, so the id stays in step
     * with that entry's name.
     */
    public static final String ID = ModuleResource.MODULE_GPDATA_ADMINISTRATIVEITEMS.getName();

    /**
     * Client factory.
     */
    protected ClientFactoryGPData clientFactoryModule = GWT.create(ClientFactoryGPData.class);
    
    
    /**
     * Constructor.
     */
    public GPDataAdministrativeItemsModule()
    {
        super();
        
        this.toolTip = "Tooltip of GPData";
        this.description = "Description of GPData";
        this.displayName = "Administrative Items";
    }
    
    @Override
    public String getId()
    {
        return ID;
    }
    
    @Override
    public SVGResource getIconSvg()
    {
        return GPDataResources.ACCESS.moduleIcon();
    }    
    
    @Override
    public String getAuthorizationRule()
    {
        return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
    }

    @Override
    protected GPDataPresenter createPresenter()
    throws Exception
    {
        // With ClientFactoryGPDataImpl the presenter is cached in a static field, so later calls
        // return that same presenter and ignore the new module context.
        return clientFactoryModule.getPresenter(this.getModuleContext());
    }

    @Override
    public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback)
    {
        createAsyncPresenter(callback);
    }

    @Override
    public SpiritGwtApplicationModuleConfig getModuleClientConfig()
    {
        // Narrows the base config by cast; a config of any other type raises ClassCastException
        // here.
        return (SpiritGwtApplicationModuleConfig) super.getModuleClientConfig();
    }


}
