/*
 * Tracks the selected patient from event-bus messages. On each activation it either runs the
 * view's search for that patient, or shows a toast and navigates back. afterInitialized binds the
 * view and registers handlers for patient provide, selection, reset and language provide. It then
 * fires patient and language requests so those handlers can receive current values.
 * selectedPatient is the state the handlers share with onActivate, and the inherited languageEvent
 * supplies the localized prompt.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.mvp.presenter;

import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEventHandler;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialToast;

public class GPDataPresenterImpl extends PresenterBase<GPDataPresenter, GPDataView> implements GPDataPresenter {

    /**
     * Null means no patient is known: it starts null, the reset handler sets it back to null, and
     * onActivate leaves the module while it is null.
     */
    protected EhrPatientClientDto selectedPatient = null;

    public GPDataPresenterImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext, final GPDataView view) throws Exception {
        super(moduleContext, view);
    }

    /**
     * Reports success synchronously, and bind in afterInitialized sets the same presenter on the
     * view again.
     */
    protected void initializeInternal(final AsyncCallback<Boolean> callback) {
        this.view.setPresenter(this);
        callback.onSuccess(true);
    }

    @Override
    public void afterInitialized(final AsyncCallback<Boolean> callback) {
        // set the presenter of the view, so every view has the ability to use the presenters functions
        bind();
        init();

        // Registered before the request below so that a synchronous reply is not missed.
        // addHandlerToSource limits it to provide events whose source is this presenter.
        eventBus.addHandlerToSource(PatientProvideEvent.TYPE, this, new PatientProvideEventHandler() {
            @Override
            public void onPatientProvide(PatientProvideEvent event) {
                selectedPatient = event.getPatient();
            }
        });
        // Request the patient
        eventBus.fireEvent(new PatientRequestEvent( this ));

        // Selection events from any source are accepted, so a later selection anywhere replaces
        // the patient obtained by the request.
        eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler() {
            @Override
            public void onPatientSelection(PatientSelectionEvent event) {
                selectedPatient = event.getPatient();
            }
        });
        eventBus.addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler() {
            @Override
            public void onPatientSelectionReset(PatientSelectionResetEvent event) {
                // view.reset follows, so the view is cleared together with the null patient.
                selectedPatient = null;
                view.reset();
            }
        });
        eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
            @Override
            public void onLanguageProvide(LanguageProvideEvent event) {
                // Stored before the view check, so onActivate can use the language properties even
                // when there is no view.
                languageEvent = event;
                if(view != null) {
                    view.onLanguageChange(event);
                }
            }
        });
        // Same pattern as the patient request: the handler is already registered when the request
        // is fired.
        eventBus.fireEvent(new LanguageRequestEvent(this));

        // Success is reported without waiting for replies, and if none arrives, selectedPatient
        // and languageEvent stay null.
        callback.onSuccess(true);
    }
    
    @Override
    protected GPDataModuleConfig getModuleClientConfig() {
        // The cast assumes the module config is a GPDataModuleConfig; any other type fails with a
        // ClassCastException.
        return (GPDataModuleConfig)super.getModuleClientConfig();
    }

    @Override
    public GPDataView getView() {
        return this.view;
    }

    @Override
    public void bind() {
        //sets itself as the presenter of the New View, so every view has the ability to use the presenters functions
        view.setPresenter(this);
    }

    @Override
    public void onFirstActivate() {

    }

    @Override
    public void onActivate() {
        // Example: activating before any patient is known shows the fixed English text if no
        // language event has arrived, otherwise the general.select.patient string. History.back
        // then returns to the previous history entry instead of showing an empty view.
        if(selectedPatient == null) {
            if(languageEvent == null) {
                MaterialToast.fireToast("Please select a patient!");
            } else {
                MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("general.select.patient"));
            }
            History.back();
        } else {
            // With a patient set, the search runs again on every activation, not only the first.
            view.search(selectedPatient);
        }
    }

    @Override
    public void onPassivate() {
    }

    /**
     * Hook called from afterInitialized after bind and before the handlers are registered. It is
     * empty here and can be overridden.
     */
    protected void init() {
    }
}
