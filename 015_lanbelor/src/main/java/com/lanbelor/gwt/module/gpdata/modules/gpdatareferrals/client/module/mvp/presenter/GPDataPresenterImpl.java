/*
 * Drives the referrals view from the currently selected patient. After initialization it binds the
 * view, subscribes to patient provide, selection and reset events and to language events, then
 * fires requests for the current patient and language so it learns state that was set before it
 * existed. One field holds the selected patient; the handlers overwrite it and onActivate reads
 * it. Activating with a patient passes that patient to the view's search, while activating without
 * one shows a prompt and navigates back.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.mvp.presenter;

import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.mvp.view.GPDataView;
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

public class GPDataPresenterImpl extends PresenterBase<GPDataPresenter, GPDataView> implements GPDataPresenter
{
    ////
    // Members
    ////

    protected EhrPatientClientDto selectedPatient = null;

    ////
    // Constructors
    ////

    public GPDataPresenterImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext, GPDataView view) throws Exception
    {
        super(moduleContext, view);
    }

    ////
    // Methods
    ////

    @Override
    protected void initializeInternal(final AsyncCallback<Boolean> callback)
    {
        // View Presenter Binding
        this.view.setPresenter(this);

        // Return the callback
        callback.onSuccess(true);
    }

    /**
     * Each provide handler is registered before its matching request event is fired, so a reply
     * delivered during fireEvent is not missed. The callback reports success only once every
     * handler is in place.
     */
    @Override
    public void afterInitialized(AsyncCallback<Boolean> callback)
    {
        // Presenter Binding
        this.bind();

        // Initialize this Presenter
        this.init();

        ////
        // Initialize Event Handler
        this.eventBus.addHandlerToSource(PatientProvideEvent.TYPE, this, new PatientProvideEventHandler()
        {
            @Override
            public void onPatientProvide(PatientProvideEvent event)
            {
                // Registered with this presenter as source, so it receives only provide events
                // fired for this presenter, which are the replies to the request fired next.
                selectedPatient = event.getPatient();
            }
        });

        // Request selected Patient.
        this.eventBus.fireEvent(new PatientRequestEvent(this));
        // Selection changes are heard from any source, keeping selectedPatient current after the
        // initial request has been answered.
        this.eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler()
        {
            @Override
            public void onPatientSelection(PatientSelectionEvent event)
            {
                selectedPatient = event.getPatient();
            }
        });
        this.eventBus.addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler()
        {
            @Override
            public void onPatientSelectionReset(PatientSelectionResetEvent event)
            {
                // Reset clears both the stored patient and the view, so the next onActivate shows
                // the prompt and goes back instead of searching.
                selectedPatient = null;
                view.reset();
            }
        });

        ////
        // Initialize Language Event
        this.eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler()
        {
            @Override
            public void onLanguageProvide(LanguageProvideEvent event)
            {
                // Stored so onActivate can pick the localized prompt; the view is only told about
                // the change when one is present.
                languageEvent = event;
                if (view != null)
                {
                    view.onLanguageChange(event);
                }
            }
        });
        // Fired after the language handler is added, for the same reason the patient request
        // follows its handler.
        this.eventBus.fireEvent(new LanguageRequestEvent(this));

        // Return the callback method
        callback.onSuccess(true);
    }

    @Override
    protected GPDataModuleConfig getModuleClientConfig()
    {
        // Narrows the base config; if the module was set up with another config type, the cast
        // throws ClassCastException.
        return ((GPDataModuleConfig) super.getModuleClientConfig());
    }

    @Override
    public GPDataView getView()
    {
        return ((GPDataView) this.view);
    }

    @Override
    public void bind()
    {
        this.view.setPresenter(this);
    }

    public void onFirstActivate()
    {
    }

    /**
     * Example: with no patient provided or selected, or after a reset, the user sees the prompt,
     * the browser history steps back one entry, and no search runs.
     */
    public void onActivate()
    {
        if (selectedPatient == null)
        {
            // Go back if no Patient is selected.
            if(languageEvent == null)
            {
                // English fallback used until a language event has been received.
                MaterialToast.fireToast("Please select a patient!");
            }
            else
            {
                // Looks up the general.select.patient key in the received language properties.
                MaterialToast.fireToast(languageEvent.getLanguageProperties().getString(("general.select.patient")));
            }

            History.back();
            // Returning here keeps search from running with a null patient.
            return;
        }
        // Runs on every activation with a patient, passing whichever patient is currently stored.
        this.view.search(selectedPatient);
    }

    public void onPassivate()
    {
    }

    /**
     * Called from afterInitialized after bind and before any handler is registered or request
     * fired, so code placed here cannot rely on selectedPatient or the language event being set.
     */
    protected void init()
    {

    }
}
