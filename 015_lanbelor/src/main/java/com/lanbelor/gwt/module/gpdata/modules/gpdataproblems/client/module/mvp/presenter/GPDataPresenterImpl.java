/*
 * Tracks the currently selected patient from event-bus messages. When the screen is activated, it
 * hands that patient to the view, or sends the user back if none is selected. After initialization
 * it registers handlers for patient provide, selection and reset events and for language updates,
 * then fires requests for the current patient and language. The selectedPatient field is the state
 * shared between those handlers and onActivate. Selection events only store the patient; the
 * presenter asks the view to search only in onActivate.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.mvp.presenter;

import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.mvp.view.GPDataView;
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
    /**
     * Null means no patient is selected; provide and selection events set it, and the reset event
     * clears it.
     */
    protected EhrPatientClientDto selectedPatient = null;
    
    public GPDataPresenterImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext, GPDataView view) throws Exception
    {
        super(moduleContext, view);
    }

    @Override
    protected void initializeInternal(AsyncCallback<Boolean> callback)
    {
        view.setPresenter(this);
        callback.onSuccess(true);
    }

    @Override
    public void afterInitialized(AsyncCallback<Boolean> callback)
    {
        // bind sets the view's presenter a second time, after initializeInternal already did; init
        // is an empty hook that subclasses can override.
        bind();
        init();
        // This handler is registered before the PatientRequestEvent below is fired and only
        // listens to events with this presenter as source, so the reply to that request is caught
        // here.
        eventBus.addHandlerToSource(PatientProvideEvent.TYPE, this, new PatientProvideEventHandler()
        {
            
            @Override
            public void onPatientProvide(PatientProvideEvent event)
            {
                selectedPatient = event.getPatient();
            }
        });
        eventBus.fireEvent(new PatientRequestEvent(this));
        
        // This handler is not limited to a source, so any patient selection on the bus replaces
        // the stored patient, but it does not refresh the view until the next activation.
        eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler()
        {
            @Override
            public void onPatientSelection(PatientSelectionEvent event)
            {
                selectedPatient = event.getPatient();
            }
        });
        
        // A reset clears the stored patient and blanks the view, so a later activation sends the
        // user back instead of searching.
        eventBus.addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler()
        {
            @Override
            public void onPatientSelectionReset(PatientSelectionResetEvent event)
            {
                selectedPatient = null;
                view.reset();
            }
        });
        
        // the language event handler
        this.eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler()
        {
            @Override
            public void onLanguageProvide(LanguageProvideEvent event)
            {
                // The event is kept so onActivate can localize its message; the null check guards
                // against a view that is not set.
                languageEvent = event;
                if(view != null)
                    view.onLanguageChange(event);
            }
        });
        
        // request the current language
        eventBus.fireEvent(new LanguageRequestEvent(this));

        // Success is reported only after every handler is registered and both request events are
        // fired.
        callback.onSuccess(true);
    }

    protected void init()
    {
    }

    @Override
    protected GPDataModuleConfig getModuleClientConfig()
    {
        return (GPDataModuleConfig)super.getModuleClientConfig();        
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

    @Override
    public void onFirstActivate()
    {
    }

    @Override
    public void onActivate()
    {
        // Without a patient the screen has nothing to show. A toast is shown, in fixed English
        // until a language event has arrived and from the general.select.patient key after that,
        // then History.back leaves the screen.
        if(selectedPatient == null)
        {
            if(languageEvent == null)
                MaterialToast.fireToast("Please select a patient!");
            else
                MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("general.select.patient"));
            History.back();
        }
        else
            view.search(selectedPatient);
    }

    @Override
    public void onPassivate()
    {
    }
    
}
