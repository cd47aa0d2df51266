/*
 * Registers the treatment relationship service as an application module. The constructor sets its
 * display texts, declares support for the SEARCH_TRS remote action step and binds its event-bus
 * handlers. The presenter is built on demand by the module's client factory from the module
 * context, and both bound events first make sure it exists. A create event only triggers presenter
 * creation. A check-last-active event is fired again on the event bus once the presenter exists,
 * and a creation failure is passed to the event's callback when one is set.
 */
package com.lanbelor.gwt.module.modules.trs.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.module.treatmentrelationshipservice.TreatmentRelationshipServiceModuleConfig;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipCheckLastActiveEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipCheckLastActiveEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipCreateEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipCreateEventHandler;
import com.lanbelor.gwt.module.modules.trs.client.module.clientfactory.ClientFactoryTreatmentRelationshipService;
import com.lanbelor.gwt.module.modules.trs.client.module.mvp.presenter.TreatmentRelationshipServicePresenter;
import com.lanbelor.gwt.module.modules.trs.client.resources.TreatmentRelationshipServiceResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class TreatmentRelationshipServiceModule extends ModuleBase<TreatmentRelationshipServicePresenter>
{
    /**
     * Taken from the module resource name; getId returns it.
     */
    public static final String ID = ModuleResource.MODULE_TREATMENT_RELATIONSHIP_SERVICE.getName();

    
    /**
     * Module-specific factory used by createPresenter to build the presenter.
     */
    protected ClientFactoryTreatmentRelationshipService clientFactoryModule = 
        GWT.create(ClientFactoryTreatmentRelationshipService.class);
    
    
    //CONSTRUCTOR-------------------------------------------------------------------------------
    
    /**
     * default-constructor module
     */
    public TreatmentRelationshipServiceModule()
    {
        //tooltip, description, displayName
        toolTip = "Tooltip of TreatmentRelationshipService";
        description = "Description of TreatmentRelationshipService";
        displayName = "TreatmentRelationshipService";

        // Declares that this module handles the SEARCH_TRS remote action step.
        registerSupportedRemoteActionStep(ModuleRemoteActionStep.SEARCH_TRS);
        
        //binding
        bind();
    }
    
    @Override
    public String getId()
    {
        return ID;
    }
 
    @Override
    public SVGResource getIconSvg()
    {
        return TreatmentRelationshipServiceResources.ACCESS.moduleIcon();
    }

    @Override
    public String getAuthorizationRule()
    {
        // Access to this module uses the unrestricted authorization rule, returned by its enum
        // name.
        return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
    }

    @Override
    protected TreatmentRelationshipServicePresenter createPresenter() throws Exception
    {
        // The presenter is built from the current module context, so it reflects the context at
        // the time of creation.
        return clientFactoryModule.getPresenter(getModuleContext());
    }
    
    @Override
    public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback)
    {
        // Delegates asynchronous creation to the base class's presenter creation.
        createAsyncPresenter(callback);
    }
    
    @Override
    public TreatmentRelationshipServiceModuleConfig getModuleClientConfig()
    {
        // The cast assumes the base class holds a TreatmentRelationshipServiceModuleConfig; any
        // other config type throws ClassCastException here.
        return (TreatmentRelationshipServiceModuleConfig)super.getModuleClientConfig();
    }
    
    //BINDER----------------------------------------------------------------------------------------
    
    protected void bind()
    {
        //event-bus
        registerPresenterEventHandler(TreatmentRelationshipCreateEvent.TYPE, new 
                TreatmentRelationshipCreateEventHandler()
        {
            @Override
            public void onTreatmentRelationshipCreate(TreatmentRelationshipCreateEvent event)
            {
                // The event is only used to make sure the presenter exists, with the event passed
                // on to ensureCreatedPresenter.
                ensureCreatedPresenter(event);
            }
        });
        
        registerPresenterEventHandler(TreatmentRelationshipCheckLastActiveEvent.TYPE, new 
                TreatmentRelationshipCheckLastActiveEventHandler()
        {
            @Override
            public void onCheckLastActive(final TreatmentRelationshipCheckLastActiveEvent event)
            {
                clientFactory.getLogger().debug("ConsentManagementModule-GetPatientConsentEvent");
                ensureCreatedPresenter(new AsyncCallback<Boolean>()
                {
                    @Override
                    public void onFailure(Throwable caught)
                    {
                        // The callback on the event is optional; without one, a creation failure
                        // is not reported to the sender.
                        if(event.getCallback() != null)
                        {
                            event.getCallback().onFailure(caught);
                        }
                    }

                    @Override
                    public void onSuccess(Boolean result)
                    {
                        // Fires the same event object again once the presenter exists, so handlers
                        // registered on the bus can answer it.
                        clientFactory.getEventBus().fireEvent(event);
                    }
                });
            }
        });
    }
}
