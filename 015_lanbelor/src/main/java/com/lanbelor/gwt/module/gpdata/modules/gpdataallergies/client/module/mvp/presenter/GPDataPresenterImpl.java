/*
 * Drives the GP data view from patient and language events on the module event bus.
 * afterInitialized registers handlers that keep selectedPatient current and pass language changes
 * to the view, then asks other modules for the current patient and language. onActivate acts on
 * that state: with a patient it asks the view to search, and without one it shows a toast and
 * steps browser history back. selectedPatient is set only by those handlers, so before
 * afterInitialized has run every activation leads back in history.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.presenter;

import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.view.GPDataView;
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
    // PATIENT SELECTION
    protected EhrPatientClientDto selectedPatient = null;
    
    public GPDataPresenterImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext, GPDataView view) throws Exception
    {
        super(moduleContext, view);
    }

    @Override
    protected void initializeInternal(AsyncCallback<Boolean> callback)
    {
        // Gives the view its back reference during initialization; bind repeats the same call
        // later in afterInitialized.
        view.setPresenter(this);
        callback.onSuccess(true);
    }
    
    @Override
    public void afterInitialized(AsyncCallback<Boolean> callback)
    {
        // bind runs before any handler is registered, so the view already holds its presenter when
        // a reply arrives; search depends on that reference to reach the user's identity
        // assertion.
        bind();
        init();
        // PATIENT SELECTION
        eventBus.addHandlerToSource(PatientProvideEvent.TYPE, this, new PatientProvideEventHandler()
        {
            @Override
            public void onPatientProvide(PatientProvideEvent event)
            {
                // The handler is registered only for events whose source is this presenter. The
                // patient is only stored here; the view searches on the next activation.
                selectedPatient = event.getPatient();
            }
        });
        // Fired only after the provide handler is registered, so an answer delivered during
        // fireEvent is not lost.
        eventBus.fireEvent(new PatientRequestEvent(this));
        // PATIENT SELECTION
        eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler()
        {
            @Override
            public void onPatientSelection(PatientSelectionEvent event)
            {
                // Unlike the provide handler, this one hears selections from any source. A new
                // selection replaces the stored patient, but the frame keeps its old page until
                // the next activation.
                selectedPatient = event.getPatient();
            }
        });
        eventBus.addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler()
        {
            @Override
            public void onPatientSelectionReset(PatientSelectionResetEvent event)
            {
            	// Clearing the patient makes the next onActivate show the toast and go back;
            	// view.reset blanks the frame at once.
            	selectedPatient = null;
                view.reset();
            }
        });
        // LANGUAGE PROVIDER
        eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler()
        {
            @Override
            public void onLanguageProvide(LanguageProvideEvent event)
            {
                // Kept in the inherited languageEvent so that onActivate can localize its toast
                // later.
                languageEvent = event;
                if(view != null)
                {
                    view.onLanguageChange(event);
                }
            }
        });
        // Same order as the patient request: the handler is registered first, then the request is
        // fired.
        eventBus.fireEvent(new LanguageRequestEvent(this));
        // Success is reported without waiting for a reply to either request.
        callback.onSuccess(true);
    }
    
    @Override
    protected GPDataModuleConfig getModuleClientConfig()
    {
        // The cast throws ClassCastException if the module was configured with a config of another
        // type.
        return (GPDataModuleConfig) super.getModuleClientConfig();
    }
    
    @Override
    public GPDataView getView()
    {
        return view;
    }
    
    @Override
    public void bind()
    {
        view.setPresenter(this);
    }
    
    protected void init()
    {
    	
    }
    
    @Override
    public void onFirstActivate()
    {
    }
    
    @Override
    public void onActivate()
    {
        // Example: activating before any patient was provided, or after a selection reset, shows
        // the toast and calls History.back, which leaves this screen.
        if(selectedPatient == null)
        {
            if(languageEvent == null)
            {
                MaterialToast.fireToast("Please select a patient!");
            }
            else
            {
                // The localized text comes from the key general.select.patient; the English
                // literal above is used only while no language reply has arrived.
                MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("general.select.patient"));
            }
            History.back();
        }
        else
        {
            // Runs on every activation, so each visit reloads the frame for the current patient.
            view.search(selectedPatient);
        }
    }

    @Override
    public void onPassivate()
    {
    }
}
