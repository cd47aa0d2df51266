/*
 * Top-level presenter that connects the portal view to the shared event bus and starts the module
 * system. The constructor links the view back to this presenter, installs a page-wide error
 * handler and fills the main menu. It then registers handlers that answer language,
 * patient-request and patient-selection events through the view. Finally it asks the module
 * manager to create the start-up modules and, on success, to activate the initial one. The order
 * matters: the view's menu code reads the presenter, and each handler is in place before its
 * request goes out.
 */
package com.lanbelor.patientportal.application.client.module.mvp.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.application.ApplicationPresenterBase;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.application.SpiritGwtApplicationView;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.ModuleManager;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientRequestEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEventHandler;
import com.lanbelor.patientportal.application.client.module.PatientPortalModule;
import com.lanbelor.patientportal.application.client.module.mvp.view.PatientPortalView;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtoehr.creator.DtoCreatorFacClEHR;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.util.ArrayList;

public class PatientPortalPresenterImpl extends ApplicationPresenterBase<PatientPortalPresenter, PatientPortalView>
        implements PatientPortalPresenter {

    protected PatientPortalView view = null;
    protected EventBus eventBus;

    static {
        // Runs once when the class loads, before any instance exists; the getInstance result is
        // discarded, so the call is made for its side effect, and the EHR DTO creator factory is
        // then registered through the static registerDtoGroupCreatorFac.
        DtoInfoFacEHR.getInstance();
        DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClEHR());
    }

    public PatientPortalPresenterImpl(EventBus eventBus,
                                      PatientPortalModule module,
                                      SpiritGwtApplicationConfig moduleApplicationClientConfig,
                                      SpiritGwtApplicationModuleConfig moduleClientConfig,
                                      final ModuleManager moduleManager,
                                      SpiritGwtApplicationView applicationView,
                                      PatientPortalView view) throws Exception {
        super(eventBus, module, moduleApplicationClientConfig, moduleClientConfig, moduleManager,
                applicationView, view);
        // Both are also kept in this class's own fields besides being passed to super, so getView
        // and getEventBus return these references directly.
        this.view = view;
        this.eventBus = eventBus;

        // bind must come before init because PatientPortalViewImplBs.addMainMenuItems calls
        // presenter.getModuleManager(), which would throw on a null presenter.
        bind();

        init();

        // Language
        eventBus.addHandler(LanguageProvideEvent.TYPE, new LanguageProvideEventHandler() {
            @Override
            public void onLanguageProvide(LanguageProvideEvent event) {
                view.onLanguageChange(event);
            }
        });
        // The request is fired only after the provide handler above is registered, so a reply
        // dispatched during this call still reaches the view.
        eventBus.fireEvent(new LanguageRequestEvent(this));

        //Patient
        eventBus.addHandler(PatientRequestEvent.TYPE, new PatientRequestEventHandler() {
            @Override
            public void onPatientRequest(PatientRequestEvent event) {
                // Replies with the view's current patient, fired with the requester's receiver as
                // source, so handlers registered for that source receive it along with any
                // handlers registered for the type alone.
                eventBus.fireEventFromSource(new PatientProvideEvent(view.getPatient()),
                        event.getReceiver());
            }
        });
        eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler() {
            @Override
            public void onPatientSelection(PatientSelectionEvent event) {
                // Selections arriving over the bus take the same path as setPatient below:
                // straight into the view.
                view.setPatient(event.getPatient());
            }
        });

        log().debug("HealthPortalPresenterImpl-onModuleLoadStart");
        // Invoked directly, before the start-up modules are created; its body below is empty, so
        // this call has no effect here.
        onModuleLoadStart(module);

        log().debug("HealthPortalPresenterImpl-moduleManager-createOnStartupModules");
        // Creation is asynchronous; activateInitialModule runs only in onSuccess, so on failure no
        // initial module is activated and the error is logged and shown as a notification instead.
        moduleManager.createOnStartupModules(new AsyncCallback<Void>() {
            public void onSuccess(Void result) {
                log().debug("HealthPortalPresenterImpl-moduleManager-createOnStartupModules-onSuccess");
                log().debug("HealthPortalPresenterImpl-moduleManager-activateInitialModule");
                moduleManager.activateInitialModule();
            }

            public void onFailure(Throwable caught) {
                log().error("moduleManager.createOnStartupModules", caught);
                notification().error("moduleManager.createOnStartupModules", caught);
            }
        });
    }

    @Override
    public PatientPortalView getView() {
        return view;
    }

    @Override
    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * The constructor has already created the start-up modules and activated the initial one.
     */
    @Override
    public void afterInitialized(AsyncCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    @Override
    protected void afterInitializedInternal(AsyncCallback<Boolean> callback) {
        // Reports success immediately, without waiting on any further step.
        callback.onSuccess(true);
    }

    /**
     * Sets the view's presenter and replaces GWT's page-wide uncaught-exception handler, so
     * whichever bind call runs last decides error handling for the whole page.
     */
    public void bind() throws Exception {
        view.setPresenter(this);

        // Exception Handler
        GWT.setUncaughtExceptionHandler(new GWT.UncaughtExceptionHandler() {
            @Override
            public void onUncaughtException(Throwable e) {
                String message = "An unexcpected error occured!";
                // A message such as "Session for id 'abc' does not exist" matches both the prefix
                // and the suffix and triggers a page reload; the null check keeps exceptions
                // without a message from throwing inside the handler, and the log call below still
                // runs in every case.
                if (e.getMessage() != null
                        && e.getMessage().startsWith("Session for id '")
                        && e.getMessage().endsWith("' does not exist")) {
                    Window.Location.reload();
                }
                SpiritGwtApplicationAccess.get().log().error(message, e);
            }
        });
    }


    public void onFirstActivate() {
    }

    public void onActivate() {
    }

    public void onPassivate() {
    }

    /**
     * PatientPortalView's default getApplicationConfig forwards to this method, so views receive
     * whatever is returned here.
     */
    public SpiritGwtApplicationConfig getApplicationConfig() {
        return null;
    }

    protected void init() {
        initNavigationPanel();
    }

    protected void initNavigationPanel() {
        // Copies the manager's main modules into a new ArrayList before handing them to the view,
        // which may then filter its own copy.
        view.addMainMenuItems(new ArrayList<Module<?>>(moduleManager.getMainModules()));
    }


    public void onSessionTimeout() {

    }

    public void onModuleNotAvailable(String moduleId) {

    }

    public void onModuleLoadStart(Module<?> module) {

    }

    @Override
    public void setPatient(EhrPatientClientDto patient) {
        // Has the same effect as receiving a PatientSelectionEvent.
        view.setPatient(patient);
    }

}
