/*
 * Defines the smart onboarding module, which the module factory registers. The constructor fills
 * in the display texts and registers the single remote action step this module supports. The other
 * overrides supply its id, an unrestricted authorization rule, a license constant and an SVG icon.
 * Its presenter is built by a client factory made with GWT.create, which receives this module and
 * its config narrowed to the onboarding type. createAsync sends creation through the base class's
 * non-config path.
 */
package com.lanbelor.gwt.module.modules.smartonboarding.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.module.smartonboarding.SmartOnboardingModuleConfig;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.modules.smartonboarding.client.module.clientfactory.ClientFactorySmartOnboarding;
import com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.presenter.SmartOnboardingPresenter;
import com.lanbelor.gwt.module.modules.smartonboarding.client.resources.SmartOnboardingResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class SmartOnboardingModule
    extends ModuleBase<SmartOnboardingPresenter>
{

    public static final String                     ID = ModuleResource.MODULE_SMART_ONBOARDING.getName();

    /**
     * Deferred binding picks the implementation. The shown implementation caches the presenter and
     * view in static fields, so every module instance shares them.
     */
    protected ClientFactorySmartOnboarding       clientFactorySmartOnboarding = GWT.create(ClientFactorySmartOnboarding.class);

    public SmartOnboardingModule()
    {
        super();

        this.toolTip = "Tooltip of SmartOnboarding";
        this.description = "Description of SmartOnboarding";
        this.displayName = "SmartOnboarding";

        // Registered in the constructor, so the step is known as soon as the module exists.
        registerSupportedRemoteActionStep(ModuleRemoteActionStep.SHOW_SMART_ONBOARDING);
    }

    @Override
    public String getId()
    {
        return ID;
    }

    @Override
    public String getAuthorizationRule()
    {
        return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
    }

    @Override
    protected SmartOnboardingPresenter createPresenter()
        throws Exception
    {
        // The first call fixes the presenter's module and config. Later calls return that same
        // presenter, even when this module or its config differ.
        return clientFactorySmartOnboarding.getSmartOnboardingPresenter(this, getModuleClientConfig());
    }

    @Override
    public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback)
    {
        createAsyncPresenterNonConfig(callback);
    }

    @Override
    protected void loadConfig(CallbackLoadConfig callbackConfig)
    {

    }

    @Override
    public String getLicense()
    {
        return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
    }

    @Override
    public SVGResource getIconSvg()
    {
        return SmartOnboardingResources.ACCESS.moduleIcon();
    }

    @Override
    public SmartOnboardingModuleConfig getModuleClientConfig()
    {
        // Narrows the base config. If the base holds a config of any other runtime type, this cast
        // throws ClassCastException.
        return (SmartOnboardingModuleConfig) super.getModuleClientConfig();
    }



}
