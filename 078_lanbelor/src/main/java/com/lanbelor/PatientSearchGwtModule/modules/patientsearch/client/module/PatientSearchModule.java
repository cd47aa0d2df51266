/*
 * Sets up the patient search module: the constructor fills in its display texts, registers two
 * remote action steps and two status executor creators, then calls bind. Its presenter is not
 * built here; createPresenter asks a client factory, obtained through GWT deferred binding, for
 * one tied to the module context, and createAsync hands that creation to the base class's async
 * path. bind registers a handler so that a PatientMakeLocalEvent logs a debug line and passes the
 * event to ensureCreatedPresenter. Callers reading the configuration get it narrowed to
 * PatientSearchModuleConfig.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.clientfactory.ClientFactoryPatientSearch;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.executor.AokPatientStatusExecutorCreator;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.executor.PdqStatusExecutorCreator;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.presenter.PatientSearchPresenter;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.resources.images.ResourceImagesPatientSearch;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchModuleConfig;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientMakeLocalEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientMakeLocalEventHandler;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class PatientSearchModule extends ModuleBase<PatientSearchPresenter>
{
    /**
     * Taken from the patient search entry of ModuleResource, so getId and other users of this
     * constant share one name.
     */
    public static final String ID = ModuleResource.MODULE_PATIENT_SEARCH.getName();

    /**
     * Set during field initialization, before the constructor body runs, so the factory already
     * exists by the time createPresenter is called.
     */
    protected ClientFactoryPatientSearch clientFactoryModule = GWT.create(ClientFactoryPatientSearch.class);

    public PatientSearchModule()
    {
        this.toolTip = "Tooltip of PatientSearch";
        this.description = "Description of PatientSearch";
        this.displayName = "Patient Search";  // Default Patient Search

        registerSupportedRemoteActionStep(ModuleRemoteActionStep.SEARCH_PATIENT);
        registerSupportedRemoteActionStep(ModuleRemoteActionStep.SEARCH_PATIENT_ARTIFACTID);

        registerStatusExecutor(new PdqStatusExecutorCreator());
        registerStatusExecutor(new AokPatientStatusExecutorCreator());

        // Runs last, after the registrations above. A subclass that overrides bind runs its
        // version here, before its own fields are initialized.
        bind();
    }

    @Override
    public String getId()
    {
        return ID;
    }


    @Override
    public String getAuthorizationRule()
    {
        return ModuleAuthorizationRule.ACCESS_MODULE_PATIENT_SEARCH.name();  //  AUTHORIZATION RULE
    }

    @Override
    public ImageResource getIcon()
    {
        // No raster icon is supplied; getIconSvg provides the module's icon instead.
        return null;
    }

    @Override
    public SVGResource getIconSvg()
    {
        return ResourceImagesPatientSearch.ACCESS.moduleIcon();
    }

    @Override
    protected PatientSearchPresenter createPresenter() throws Exception
    {
        // The factory receives the current module context, so the presenter and its view are built
        // against this module's context.
        PatientSearchPresenter presenterModule = clientFactoryModule.getPresenter(getModuleContext());
        return presenterModule;
    }

    @Override
    public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback)
    {
        createAsyncPresenter(callback);
    }

    @Override
    public PatientSearchModuleConfig getModuleClientConfig()
    {
        // The cast throws ClassCastException if the base class holds a configuration of another
        // type.
        return (PatientSearchModuleConfig) super.getModuleClientConfig();
    }

    protected void bind()
    {
        registerPresenterEventHandler(PatientMakeLocalEvent.TYPE, new PatientMakeLocalEventHandler()
        {
            @Override
            public void onPatientMakeLocal(PatientMakeLocalEvent event)
            {
                clientFactory.getLogger().debug("PatientSearchModule-PatientMakeLocalEvent");
                // The event is passed along so the base class can act on it once the presenter
                // exists.
                ensureCreatedPresenter(event);
            }
        });
    }
}
