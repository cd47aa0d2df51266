/*
 * Registers the GPData feature with the module framework by supplying the ID, icon, display texts,
 * authorization rule and license that the base class needs. Presenter creation goes to a client
 * factory chosen through GWT deferred binding. When the framework asks for the module, createAsync
 * takes the base class's non-config path, so loadConfig can stay empty. createPresenter passes
 * this module and its client config to the factory.
 */
package com.lanbelor.gwt.module.gpdata.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.gpdata.client.module.clientfactory.ClientFactoryGPData;
import com.lanbelor.gwt.module.gpdata.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdata.resources.GPDataResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class GPDataModule extends ModuleBase<GPDataPresenter>
{
    /**
     *  ID of this module
     */
    public static final String ID = ModuleResource.MODULE_GPDATA.getName();

    /**
     * Resolved through GWT deferred binding, so the concrete factory is whichever class the
     * module's binding rules name.
     */
    protected ClientFactoryGPData clientFactoryGPData = GWT.create( ClientFactoryGPData.class );

    /**
     * Constructor
     */
    public GPDataModule()
    {
        // Set the required data
        this.toolTip = "Tooltip of GPData";
        this.description = "Description of GPData";
        this.displayName = "GPData";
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
        // Returned as the enum constant's name string, not as the constant itself.
        return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
    }

    @Override
    protected GPDataPresenter createPresenter() throws Exception
    {
        return clientFactoryGPData.getGPDataPresenter( this, getModuleClientConfig() );
    }

    @Override
    public void createAsync( CallbackCreateAsync<Presenter<?, ?>> callback )
    {
        // Create this presenter asynchronously
        createAsyncPresenterNonConfig( callback );
    }

    @Override
    protected void loadConfig( CallbackLoadConfig callbackConfig )
    {
        // Implementation is not necessary
    }

    @Override
    public String getLicense()
    {
        return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
    }

    @Override
    public SpiritGwtApplicationModuleConfig getModuleClientConfig()
    {
        return super.getModuleClientConfig();
    }
}
