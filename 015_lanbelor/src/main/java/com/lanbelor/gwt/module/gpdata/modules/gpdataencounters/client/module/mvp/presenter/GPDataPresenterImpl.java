package com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.mvp.presenter;

import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.mvp.view.GPDataView;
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

/*
 * Presenter of the GP data encounters module
 * 
 */
public class GPDataPresenterImpl extends PresenterBase<GPDataPresenter, GPDataView> implements GPDataPresenter
{
  protected EhrPatientClientDto selectedPatient = null;

  /**
   * Constructor of the GPDataPresenter class
   * @param moduleContext the module context that contains e.g. the clientFactory, module, ...
   * @param view the module's view
   * @throws Exception
   */
  public GPDataPresenterImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext, GPDataView view) throws Exception
  {
    super(moduleContext, view);
  }
  
  
  /**
   * Is called when the presenter is created to initialize e.g. the view
   */
  @Override
  protected void initializeInternal(AsyncCallback<Boolean> callback)
  {
    // Bind this presenter to the view
    ((GPDataView) view).setPresenter(this);
    
    // If there are several methods that need to be initialized
    // before remember to echo the callback in the last init method
    callback.onSuccess(true);
  }
  
  
  /**
   * This method is called after the presenter has been initialized. All following actions that are not part
   * of the presenter initialization should be performed here.
   */
  @Override
  public void afterInitialized(AsyncCallback<Boolean> callback)
  {
    bind();
    init();
    
    // Register to handover patient event
    eventBus.addHandlerToSource(PatientProvideEvent.TYPE, this, new PatientProvideEventHandler()
    {
      @Override
      public void onPatientProvide(PatientProvideEvent event)
      {
        selectedPatient = event.getPatient();
      }
    });
    
    
    // Request patient from patient choose module
    eventBus.fireEvent(new PatientRequestEvent(this));
    
    
    // Register to the patient selection event
    eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler()
    {
      @Override
      public void onPatientSelection(PatientSelectionEvent event)
      {
        selectedPatient = event.getPatient();
      }
    });
    
    
    // Register to the patient selection reset event to get informed when the current selected patient is
    // is deselected.
    eventBus.addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler()
    {
      @Override
      public void onPatientSelectionReset(PatientSelectionResetEvent event)
      {
        selectedPatient = null;
        ((GPDataView) view).reset();
      }
    });
    
    
    // Register to language provide event
    eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler()
    {
      @Override
      public void onLanguageProvide(LanguageProvideEvent event)
      {
        languageEvent = event;
        if (view != null)
        {
          ((GPDataView) view).onLanguageChange(event);
        }
      }
    });
    
    // Request language properties
    eventBus.fireEvent(new LanguageRequestEvent(this));
    
    // If there are several methods that need to be initialized
    // before remember to echo the callback in the last init method
    callback.onSuccess(true);
  }
  
  
  /**
   * Get the module config
   * @return the module config
   */
  @Override
  protected GPDataModuleConfig getModuleClientConfig()
  {
    return (GPDataModuleConfig) super.getModuleClientConfig();
  }
  
  
  /**
   * Get the view of the module
   * @return the view of the module
   */
  @Override
  public GPDataView getView()
  {
    // Get the view. If necessary cast it to the view class
    return (GPDataView) view;
  }
  
  
  /**
   * Perform all necessary binding functions
   */
  public void bind()
  {
    // Bind the presenter with the view
    ((GPDataView) view).setPresenter(this);
  }
  
  
  /**
   * Executed on first activation of the module
   */
  public void onFirstActivate()
  {
  }
  
  
  /**
   * Executed every time the the module is activated
   */
  public void onActivate()
  {
    if(selectedPatient == null)
    {
      if(languageEvent == null)
      {
        MaterialToast.fireToast("Please select a patient!");
      }
      else
      {
        MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("general.select.patient"));
      }
      
      History.back();
      return;
    }
    
    ((GPDataView)view).search(selectedPatient);
  }
  
  
  
  /**
   * Executed every time the module is deactivated
   */
  public void onPassivate()
  {
  }


  /**
   * Special init method for module individual initialization of e.g. timers, ...
   */
  protected void init()
  {
    
  }
  
}
