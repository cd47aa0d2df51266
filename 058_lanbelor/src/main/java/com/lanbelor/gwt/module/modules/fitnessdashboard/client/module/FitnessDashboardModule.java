/*
 * Registers the fitness dashboard as a module: it gives ModuleBase its id, authorization rule,
 * icon and presenter, and registers the fitness details module as a sub-module. loadConfig first
 * prepares the fitness JSON parser and observation codes from the module's client configuration,
 * then loads two charting scripts one after the other and reports success only after both have
 * loaded. The presenter comes from a client factory chosen through GWT.create.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module;

import com.google.gwt.core.client.Callback;
import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.module.fitnessdashboard.FitnessDashboardModuleConfig;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.clientfactory.ClientFactoryFitnessDashboard;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.FitnessDashboardPresenter;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.resources.images.ResourceImagesFitness;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.FitnessDetailsModule;
import com.lanbelor.gwt.script.JavaScriptInjector;

import org.vectomatic.dom.svg.ui.SVGResource;

public class FitnessDashboardModule extends ModuleBase<FitnessDashboardPresenter>
{
    /**
     * The id is read from ModuleResource rather than written here, so getId returns the name that
     * enum holds for this module.
     */
    public final static String ID = ModuleResource.MODULE_FITNESS_DASHBOARD.getName();

    protected ClientFactoryFitnessDashboard clientFactoryFitnessDashboard = GWT.create(ClientFactoryFitnessDashboard.class);

    public FitnessDashboardModule()
    {
        toolTip = "Tooltip of FitnessDashboard";
        description = "Description of FitnessDashboard";
        displayName = "FitnessDashboard";

        // The details module is registered as a child at construction, before any presenter is
        // created.
        addSubModuleToRegister(new FitnessDetailsModule());
    }

    public String getId()
    {
        return ID;
    }

    public String getAuthorizationRule()
    {
        return ModuleAuthorizationRule.ACCESS_MODULE_FITNESS_DASHBOARD.name();
    }

    public SVGResource getIconSvg()
    {
        return ResourceImagesFitness.ACCESS.moduleIcon();
    }

    @Override
    protected FitnessDashboardPresenter createPresenter() throws Exception
    {
        // Delegates to the client factory, which may hand back a presenter cached from an earlier
        // call rather than building a new one.
        return clientFactoryFitnessDashboard.getFitnessDashboardPresenter(this, getModuleClientConfig());
    }

    public void createAsync(final CallbackCreateAsync<Presenter<?, ?>> callback)
    {
        createAsyncPresenter(callback);
    }

    protected void loadConfig(final CallbackLoadConfig callbackConfig)
    {

        // Without a client configuration the parser and code setup is skipped, but the scripts are
        // still loaded.
        if(getModuleClientConfig() != null)
        {
            Util.initJsonParserFitnessData(getModuleClientConfig().getFhirParserVersion());
            Util.setFitnessCodesFromCfg(getModuleClientConfig().getFitnessObservationCodes());
        }

        // highcharts-more.js is injected only inside this success callback, so it loads after
        // highcharts.js; a failure on either script goes straight to callbackConfig.onFailure, and
        // onSuccess is then never called.
        JavaScriptInjector.inject(GWT.getModuleBaseForStaticFiles()+"js/highcharts.js", new Callback<Void,Exception>()
        {
            @Override
            public void onFailure(Exception exception)
            {
                callbackConfig.onFailure(exception);
            }

            @Override
            public void onSuccess(Void result)
            {
                JavaScriptInjector.inject(GWT.getModuleBaseForStaticFiles()+"js/highcharts-more.js", new Callback<Void,Exception>()
                {
                    @Override
                    public void onFailure(Exception exception)
                    {
                        callbackConfig.onFailure(exception);
                    }

                    @Override
                    public void onSuccess(Void result)
                    {
                        // Reached only once both scripts have loaded, signalling that loading the
                        // configuration is complete.
                        callbackConfig.onSuccess();
                    }
                });
            }
        });
    }

    public String getLicense()
    {
        return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
    }

    @Override
    public FitnessDashboardModuleConfig getModuleClientConfig()
    {
        // Narrows the base config to the fitness type; a config of any other type makes this cast
        // throw ClassCastException.
        return (FitnessDashboardModuleConfig) super.getModuleClientConfig();
    }
}
