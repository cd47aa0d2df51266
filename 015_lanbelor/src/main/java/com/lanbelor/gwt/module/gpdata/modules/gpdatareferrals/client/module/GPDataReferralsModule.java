/*
 * Registers the referrals screen as an application module with a fixed identifier, display texts,
 * an icon and an unrestricted access rule. Its presenter is built on demand through a factory
 * obtained by GWT deferred binding, which receives the module context held by the base class.
 * Asynchronous creation hands straight over to the base class's presenter creation path, which in
 * turn relies on createPresenter.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.clientfactory.ClientFactoryGPData;
import com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.resources.GPDataResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class GPDataReferralsModule extends ModuleBase<GPDataPresenter>
{
    ////
    // Statics
    ////

    public static final String ID = ModuleResource.MODULE_GPDATA_REFERRALS.getName();

    ////
    // Members
    ////

    protected ClientFactoryGPData clientFactoryModule = GWT.create(ClientFactoryGPData.class);

    ////
    // Constructors
    ////

    public GPDataReferralsModule()
    {
        // Properties
        this.toolTip = "Tooltip of GPData";
        this.description = "Description of GPData";
        this.displayName = "Referrals";
    }

    ////
    // Methods
    ////

    @Override
    public String getId()
    {
        // Returns the name of the MODULE_GPDATA_REFERRALS entry, read once when the class is
        // loaded.
        return (ID);
    }

    @Override
    public SVGResource getIconSvg()
    {
        return (GPDataResources.ACCESS.moduleIcon());
    }

    @Override
    public String getAuthorizationRule()
    {
        // The rule is handed out as the enum constant's name string, not as the enum value itself.
        return (ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name());
    }

    /**
     * When the factory is ClientFactoryGPDataImpl, the presenter is cached in a static field, so
     * every call after the first returns that same instance and the context passed here is
     * ignored.
     */
    @Override
    protected GPDataPresenter createPresenter() throws Exception
    {
        // Return the Presenter
        return (clientFactoryModule.getPresenter(getModuleContext()));
    }

    /**
     * Adds no steps of its own; the callback goes to the base class's asynchronous creation path.
     */
    @Override
    public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback)
    {
        // Create the Presenter
        this.createAsyncPresenter(callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SpiritGwtApplicationModuleConfig getModuleClientConfig()
    {
        return (super.getModuleClientConfig());
    }
}
