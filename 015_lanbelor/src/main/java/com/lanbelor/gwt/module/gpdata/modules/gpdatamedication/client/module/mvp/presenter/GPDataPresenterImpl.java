package com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.mvp.presenter;

import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.mvp.view.GPDataView;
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

/**
 * 
 * This is the implementation of {@link GPDataPresenter} 
 * 
 */

public class GPDataPresenterImpl extends PresenterBase<GPDataPresenter, GPDataView> implements GPDataPresenter {

    /**
     * The selected patient, set by {@link PatientProvideEvent}s and {@link PatientSelectionEvent}s.
     */
    
    protected EhrPatientClientDto selectedPatient = null;

    /**
     * The constructor.
     * 
     * @param moduleContext
     *            The module context of the module associated to this presenter.
     * @param view
     *            The view bound to the presenter.
     * @throws Exception
     */

    public GPDataPresenterImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext, GPDataView view) throws Exception {
        super(moduleContext, view);
    }

    /**
     * The internal initialization of this presenter. It must call the callback at the end to indicate the presenter 
     * successfully initialized itself!
     * 
     * @param callback
     *            The callback to call when finished.
     */

    @Override
    protected void initializeInternal(final AsyncCallback<Boolean> callback) {
        view.setPresenter(this);
        callback.onSuccess(true);
    }

    /**
     * As the presenter was initialized and bound to the view, additional initialization steps can be done.
     * 
     * @param callback
     *            The callback to call when finished.
     */

    @Override
    public void afterInitialized(final AsyncCallback<Boolean> callback) {
        bind();
        init();
        eventBus.addHandlerToSource(PatientProvideEvent.TYPE,this, new PatientProvideEventHandler() {
            @Override
            public void onPatientProvide(PatientProvideEvent event) {
                selectedPatient = event.getPatient();
            }    
        });
        eventBus.fireEvent(new PatientRequestEvent(this));
        
        eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler() {
            public void onPatientSelection(PatientSelectionEvent event) {
                selectedPatient = event.getPatient();
            }
        });
         
        eventBus.addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler() {
            public void onPatientSelectionReset(PatientSelectionResetEvent event) {
                selectedPatient = null;
                view.reset();
            }
        });
        eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
            @Override
            public void onLanguageProvide(LanguageProvideEvent event) {
                languageEvent = event;
                if (view != null)
                    view.onLanguageChange(languageEvent);
            }
        });
        eventBus.fireEvent(new LanguageRequestEvent(this));
        callback.onSuccess(true);
    }

    /**
     * Returns the module client configuration.
     * 
     * @return The module client configuration.
     */
    
    @Override    
    protected GPDataModuleConfig getModuleClientConfig(){
        return (GPDataModuleConfig) super.getModuleClientConfig();
    }
    
    /**
     * Returns the view bound to this presenter.
     * 
     * @return The view bound to this presenter.
     */

    @Override
    public GPDataView getView() {
        return view;
    }

    /**
     * Sets this presenter at the view.
     */
    
    @Override
    public void bind() {
        view.setPresenter(this);
    }

    /**
     * Will be called before the widget is set as activated the first time.
     */
    
    @Override
    public void onFirstActivate() {
    }

    /**
     * Will be called when the widget is set as activated.
     */
    
    @Override
    public void onActivate() {
        if (selectedPatient == null){
            if (languageEvent == null)
                MaterialToast.fireToast("Please select a patient!");
            else
                MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("general.select.patient"));
            History.back();
            return;
        }
        view.search(selectedPatient);
    }

    /**
     * Will be called when the widget is passivated.
     */
    
    @Override
    public void onPassivate() {
    }
    
    /**
     * At this point, the view is initialized and bound.
     */
    
    protected void init() {
    }
}
