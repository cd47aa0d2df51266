package com.lanbelor.gwt.module.modules.consentmanagement.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.module.consentmanagement.ConsentManagementModuleConfig;
import com.lanbelor.gwt.module.intercommunication.client.events.consentmanagement.GetMiniConsentManagerEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.consentmanagement.GetMiniConsentManagerEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.consentmanagement.GetPatientConsentEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.consentmanagement.GetPatientConsentEventHandler;
import com.lanbelor.gwt.module.modules.consentmanagement.client.module.clientfactory.ClientFactoryConsentManagement;
import com.lanbelor.gwt.module.modules.consentmanagement.client.module.executor.PatientConsentStatusExecutorCreator;
import com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.presenter.ConsentManagementPresenter;
import com.lanbelor.gwt.module.modules.consentmanagement.client.module.startup.QueryConsentStartupHandler;
import com.lanbelor.gwt.module.modules.consentmanagement.client.resources.ConsentManagementResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * 
 * Client side implementation of the ConsentManagement module. Here a presenter is created for the module.
 * 
 * View connection: The presenter and its view are created via the ClientFactoryConsentManagement. This way every
 * create call on the ConsentManagementModule calls the ClientFactoryConsentManagement instance which creates the
 * presenter and view instances.
 * 
 * EventHandler connection: The event handlers are added to the EventBus by the register methods in ModuleBase. These
 * registrations are done in a bind method in the constructor of this class, so once a module was created, all event
 * handlers are registered on the event bus.
 * 
 */
public class ConsentManagementModule extends ModuleBase<ConsentManagementPresenter> {

    /**
     * the unique moduleId
     */
    public static final String ID = ModuleResource.MODULE_CONSENT_MANAGEMENT.getName();

    /**
     * Resolved by GWT deferred binding. This field is initialized before the constructor body
     * runs, so the factory is ready by the time bind() registers handlers.
     */
    protected ClientFactoryConsentManagement clientFactoryModule = GWT.create(ClientFactoryConsentManagement.class);

    public ConsentManagementModule() {
        super();
        toolTip = "Tooltip of ConsentManagement";
        description = "Description of ConsentManagement";
        displayName = "ConsentManagement";
        registerStatusExecutor(new PatientConsentStatusExecutorCreator());
        registerSupportedRemoteActionStep(ModuleRemoteActionStep.SHOW_CONSENT_MANAGEMENT);
        registerStartupHandler(new QueryConsentStartupHandler(this));
        // Runs last, after the executor, remote action step and startup handler are registered.
        // From this point the event handlers are live on the bus.
        bind();
    }

    public String getId() {
        return ID;
    }

    public SVGResource getIconSvg() {
        return ConsentManagementResources.ACCESS.moduleIcon();
    }

    public String getAuthorizationRule() {
        return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
    }

    @Override
    protected ConsentManagementPresenter createPresenter() throws Exception {
        // With ClientFactoryConsentManagementImpl the presenter is a static singleton. Repeated
        // calls return the same instance, and only the first context is used.
        return clientFactoryModule.getConsentManagementPresenter(getModuleContext());
    }

    public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
        createAsyncPresenter(callback);
    }

    @Override
    public ConsentManagementModuleConfig getModuleClientConfig() {
        // Assumes the base config is a ConsentManagementModuleConfig. Any other config type throws
        // ClassCastException here.
        return (ConsentManagementModuleConfig) super.getModuleClientConfig();
    }

    // ///////////////////////////////////////////////////////
    // Binding of presenter events //
    // ///////////////////////////////////////////////////////
    protected void bind() {
        registerPresenterEventHandler(GetMiniConsentManagerEvent.TYPE, new GetMiniConsentManagerEventHandler() {
            public void onGetMiniConsentManager(final GetMiniConsentManagerEvent event) {
                clientFactory.getLogger().debug("ConsentManagementModule-GetMiniConsentManagerEvent");
                ensureCreatedPresenter(event);
            }
        });

        // Um vor dem Aufruf des Events sicherzustellen, dass das Modul gestartet wurde, uebergeben wir ensureCreatedPresenter einen callback.
        // Dieser feuert bei erfolgreichem Start das Event erneut. Den originalen Callback (kommt vom Aufrufer des Events) holen wir aus dem Event.
        // Bei Fehlerhafter Initialisierung muss natuerlich auch der originale Callback entsprechend reagieren (onFailure).
        registerPresenterEventHandler(GetPatientConsentEvent.TYPE, new GetPatientConsentEventHandler() {
            public void onGetPatientConsent(final GetPatientConsentEvent event) {
                clientFactory.getLogger().debug("ConsentManagementModule-GetPatientConsentEvent");
                // The event is not handled directly. The presenter is created first, and on
                // success the same event is fired again.
                ensureCreatedPresenter(new AsyncCallback<Boolean>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        // The caller's callback may be null. In that case a creation failure is
                        // dropped and nobody is notified.
                        if (event.getCallback() != null) {
                            event.getCallback().onFailure(caught);
                        }
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        // The Boolean result is ignored. Any success re-fires the original event,
                        // callback included, on the shared bus.
                        clientFactory.getEventBus().fireEvent(event);
                    }
                });
            }
        });
    }
}
