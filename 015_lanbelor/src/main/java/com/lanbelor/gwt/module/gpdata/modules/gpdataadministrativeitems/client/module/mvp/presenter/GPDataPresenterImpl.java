/*
 * Presents the administrative items view for the currently selected patient. After initialization
 * it binds itself to the view and listens on the event bus for patient provision, selection and
 * reset, and for language updates. It also asks other presenters for the current patient and
 * language. The patient is kept only in a field; the view searches for it each time the tab is
 * activated, and activation without a patient shows a toast and goes back in history.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.mvp.presenter;

import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.mvp.view.GPDataView;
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

public class GPDataPresenterImpl
extends PresenterBase<GPDataPresenter, GPDataView>
implements GPDataPresenter
{
    
    /**
     * Null until a patient is provided or selected, and set back to null on a selection reset;
     * onActivate uses it to choose between searching and navigating away.
     */
    protected EhrPatientClientDto selectedPatient = null;
    
    /**
     * Constructor.
     * @param moduleContext the module context.
     * @param view the view.
     */
    public GPDataPresenterImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext, GPDataView view)
    throws Exception
    {
        super(moduleContext, view);
        
    }
    
    /**
     * Hands the view its presenter before reporting success, so the view has the reference before
     * afterInitialized runs.
     */
    @Override
    protected void initializeInternal(AsyncCallback<Boolean> callback)
    {
        ((GPDataView)view).setPresenter(this);
        callback.onSuccess(true);
    }
    
    
    @Override
    public void afterInitialized(AsyncCallback<Boolean> callback)
    {
        bind();
        init();
        
        
        // Registered for events whose source is this presenter, and registered before the request
        // below is fired, so a reply to that request is not missed.
        eventBus.addHandlerToSource(PatientProvideEvent.TYPE, this, new PatientProvideEventHandler()
        {
            
            @Override
            public void onPatientProvide(PatientProvideEvent event)
            {
                selectedPatient = event.getPatient();
            }
        });
        eventBus.fireEvent(new PatientRequestEvent(this));
        
        // A selection only updates the field; the view searches with the new patient on the next
        // activation, not now.
        eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler()
        {
            
            @Override
            public void onPatientSelection(PatientSelectionEvent event)
            {
                selectedPatient = event.getPatient();
                
            }
        });
        
        // Clears the patient and the view together, so the next activation navigates away instead
        // of searching with a stale patient.
        eventBus.addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler()
        {
            
            @Override
            public void onPatientSelectionReset(PatientSelectionResetEvent event)
            {
                selectedPatient = null;
                view.reset();
            }
        });

        // Handler for language changes
        eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler()
        {
            
            @Override
            public void onLanguageProvide(LanguageProvideEvent event)
            {
                // Kept so that onActivate can localize its toast; the null check covers a view
                // that is not set.
                languageEvent = event;
                if (view != null)
                {
                    view.onLanguageChange(languageEvent);
                }
            }
        });
        
        // Requests the language from a listening presenter.
        eventBus.fireEvent(new LanguageRequestEvent(this));

        
        // Success is reported only after all handlers are registered and both requests are fired.
        callback.onSuccess(true);
    }
    
    
    @Override
    protected GPDataModuleConfig getModuleClientConfig()
    {
        // Narrows the config by cast to the GPData configuration; any other config type raises
        // ClassCastException.
        return (GPDataModuleConfig)super.getModuleClientConfig();
    }
    
    @Override
    public GPDataView getView()
    {
        return (GPDataView)view;
    }



    @Override
    public void bind()
    {
        // pass the presenter interface to the view
        ((GPDataView)view).setPresenter(this);
        
    }

    @Override
    public void onFirstActivate()
    {
        
    }

    
    
    @Override
    public void onActivate()
    {
        // when the corresponding module tab is activated
        if (selectedPatient == null)
        {
            // With no language event yet, a fixed English message is shown; otherwise the text
            // comes from the general.select.patient key.
            if (languageEvent == null)
            {
                MaterialToast.fireToast("Please select a patient!");
            }
            else
            {
                MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("general.select.patient"));
            }
            // Leaves the tab by going back in browser history, and the return skips the search
            // because there is no patient.
            History.back();
            return;
        }
        
        ((GPDataView)view).search(selectedPatient);

        
    }

    
    
    @Override
    public void onPassivate()
    {
        
    }

    /**
     * Empty hook, run from afterInitialized after bind and before the event handlers are
     * registered.
     */
    protected void init()
    {
        
    }

}
