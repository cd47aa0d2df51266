/*
 * Drives the health portal shell: initialization binds the view to this presenter, and
 * afterInitializedInternal installs a global exception handler, fills the navigation and
 * subscribes to event-bus traffic. Language and user replies are taken only when fired back at
 * this presenter as source and are passed to the view. Patient selection and reset events write
 * into the view, so the view holds the current patient and search destination. PatientRequestEvent
 * answers are read back from the view. Treatment-relationship events are subscribed only when that
 * service module is available. The lifecycle, session and module-load callbacks take no action.
 */
package com.lanbelor.healthportal.application.client.module.mvp.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.application.ApplicationPresenterBase;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.events.user.UserProvideEvent;
import com.lanbelor.gwt.events.user.UserProvideEventHandler;
import com.lanbelor.gwt.events.user.UserRequestEvent;
import com.lanbelor.gwt.material.notification.SpiritMaterialWindowNotification;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientRequestEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipChangeEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipChangeEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipProvideEventHandler;
import com.lanbelor.gwt.notification.Notification;
import com.lanbelor.healthportal.application.client.module.mvp.view.HealthPortalView;

import java.util.ArrayList;

public class HealthPortalPresenterImpl extends ApplicationPresenterBase<HealthPortalPresenter, HealthPortalView>
    implements HealthPortalPresenter
{
  public HealthPortalPresenterImpl(
      ModuleContext<HealthPortalPresenter, SpiritGwtApplicationModuleConfig> moduleContext, HealthPortalView view)
  {
    super(moduleContext, view, view);
  }
  
  @Override
  protected void initializeInternal(AsyncCallback<Boolean> callback)
  {
    // The view gets its presenter before success is reported, so later steps that use the view
    // find it already bound.
    this.view.setPresenter(this);
    callback.onSuccess(true);
  }

  @Override
  protected void afterInitializedInternal(AsyncCallback<Boolean> callback)
  {
    /*
     * Register the uncaught exception handler
     */
    bind();

    /*
     * Right after creating the view we set up all the stuff and widgets which are
     * already part of the view/binder.
     */
    init();
    
    // Bound to this presenter as source, so only language replies addressed here reach the view.
    // It is registered before the request below so that a reply fired while the request is
    // dispatched is not missed.
    this.eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
      @Override
      public void onLanguageProvide(LanguageProvideEvent event) {
        view.onLanguageChange(event);
      }
    });
    this.eventBus.fireEvent(new LanguageRequestEvent(this));
    
    this.eventBus.addHandlerToSource(UserProvideEvent.TYPE, this, new UserProvideEventHandler() {
      @Override
      public void onUserProvide(UserProvideEvent event) {
        // Guards the view reference before passing the user on; with a null view the reply is
        // dropped.
        if (view != null)
        {
          view.setUser(event.getUser());
        }
      }
    });    
    this.eventBus.fireEvent(new UserRequestEvent(this));
    
    // Unlike the source-bound handlers above, this one hears every patient request on the bus.
    this.eventBus.addHandler(PatientRequestEvent.TYPE, new PatientRequestEventHandler() {

      @Override
      public void onPatientRequest(PatientRequestEvent event)
      {
    	// Answers any requester with the patient and destination currently held by the view, both
    	// possibly null. The reply is fired from the requester's receiver, so only handlers bound
    	// to that source get it.
    	eventBus.fireEventFromSource(new PatientProvideEvent(HealthPortalPresenterImpl.this.view.getPatient(),
    			HealthPortalPresenterImpl.this.view.getPatientSearchDestination()), event.getReceiver());
      }

    });
    
    this.eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler() {

      @Override
      public void onPatientSelection(PatientSelectionEvent event)
      {
    	  // The selected patient and its destination are stored together, replacing any earlier
    	  // selection.
    	  HealthPortalPresenterImpl.this.view.setPatient(event.getPatient(), event.getPatientSearchDestination());
      }

    });
    
    this.eventBus.addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler() {

      @Override
      public void onPatientSelectionReset(PatientSelectionResetEvent event)
      {
    	  // A reset clears both the patient and the destination in the view.
    	  HealthPortalPresenterImpl.this.view.setPatient(null, null);
      }

    });
    
    // The two treatment handlers are registered only when the treatment relationship service
    // module is present; otherwise treatment events are never passed to the view.
    if(moduleManager.isModuleAvailable(ModuleResource.MODULE_TREATMENT_RELATIONSHIP_SERVICE.getName())) {
    	this.eventBus.addHandler(TreatmentRelationshipChangeEvent.TYPE, new TreatmentRelationshipChangeEventHandler() {
            @Override
    	    public void onTreatmentRelationshipChange(TreatmentRelationshipChangeEvent event) {
    	  	  // Treatment type changes are ignored while no patient is selected, so a type never
    	  	  // exists without a patient.
    	  	  if(HealthPortalPresenterImpl.this.view.getPatient()!=null) {
    	  		 HealthPortalPresenterImpl.this.view.setPatientTreatmentType(event.getTreatmentType());
    	  	  }
    	    }
         });
    	this.eventBus.addHandler(TreatmentRelationshipProvideEvent.TYPE, new TreatmentRelationshipProvideEventHandler(){
           @Override
           public void onTreatmentRelationshipProvide(TreatmentRelationshipProvideEvent event) {
        	  // Same rule for provided treatment data: applied only while a patient is held by the
        	  // view.
        	  if(HealthPortalPresenterImpl.this.view.getPatient()!= null) {
        		  HealthPortalPresenterImpl.this.view.setPatientTreatmentType(event.getTreatmentType());
         	  }
           }
         });
	  }
    // Success is reported only after every handler is registered, so nothing relying on
    // initialization runs before the bus wiring exists.
    callback.onSuccess(true);
  }
  
  /**
   * The GWT onUncaughtException
   * in case of an uncaughtException this handler is called
   */
  public void bind()
  {
    //Catching the GWT onUncaughtException
    GWT.setUncaughtExceptionHandler(new GWT.UncaughtExceptionHandler() {
      // A message such as "Session for id 'abc' does not exist" matches both the prefix and the
      // suffix test and reloads the page. Any other message, or a null one, skips the reload. The
      // error is logged in every case, including after a reload is requested.
      @Override
      public void onUncaughtException(Throwable e)
      {
        String message="An unexcpected error occured!";
        
        //Session no longer exists on the server
        if((e.getMessage() != null) && (e.getMessage().startsWith("Session for id '")) && e.getMessage().endsWith("' does not exist"))
        {
          // reload page to get LoginForm
          Window.Location.reload();
        }

        SpiritGwtApplicationAccess.get().log().error("An unexcpected error occured!", e);
      }
    });


  }

  @Override
  public HealthPortalView getView() {
    return this.view;
  }
  
  /**
   * The activation and passivation callbacks take no action; all setup happens in
   * afterInitializedInternal.
   */
  @Override
  public void onFirstActivate() {
  }

  @Override
  public void onActivate() {
  }

  @Override
  public void onPassivate() {
  }


  /**
   * Called from afterInitializedInternal after bind. It fills the navigation first and then sets
   * up the patient status info in the view.
   */
  protected void init() {
    //--- Init navigation
    initNavigationPanel();
    view.initPatientStatusInfo();
  }
  
  protected void initNavigationPanel() {
    // The main modules are copied into a new list before being handed to the view.
    view.addMainMenuItems(new ArrayList<>(moduleManager.getMainModules()));
  }


  @Override
  public void onSessionTimeout() {
  }

  @Override
  public void onModuleNotAvailable(String moduleId) {
  }

  @Override
  public void onModuleLoadStart(Module<?> module) {
  }

  @Override
  public void onModuleCreateFailed(Module<?> module, Throwable throwable) {
  }

  /*  vvvv  Notification  vvvv  */
  
  @Override
  public Notification notification() {
    // Created on first call and then reused, so every caller shares one notification instance.
    if (notification == null) {
      notification = new SpiritMaterialWindowNotification();
    }
    return notification;
  }
}
