/*
 * Drives the patient detail view: it keeps the view's patient in step with patient events on the
 * shared event bus and sends update, delete and identifier-creation requests through the ADT
 * source RPC service. The constructor binds the view, installs the identifier creator, registers
 * handlers and then asks the bus for the current language and patient. Each RPC call is paired
 * with an inner callback class that turns the material loader on when built and off on either
 * outcome. After a successful change the presenter fires PatientSelectionEvent, which its own
 * selection handler also receives, so the view is refreshed by the same path as an outside
 * selection.
 */
package com.lanbelor.gwt.module.patientdetail.client.mvp.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrAdtPidRq;
import com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.client.EhrRS_AdtSource;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientDeletedEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientMakeLocalEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSearchEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientUpdateEvent;
import com.lanbelor.gwt.module.patientdetail.client.mvp.view.PatientDetailView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.gwt.patient.data.pid.PatientIdentifierAddCollapsible;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialToast;

@SuppressWarnings("unused")
public class PatientDetailPresenterImpl extends PresenterBase<PatientDetailPresenter, PatientDetailView> implements PatientDetailPresenter {

	/**
	 * Holds the same view passed to the superclass; getView, bind, init and the event handlers all
	 * read it.
	 */
	protected PatientDetailView view = null;

	public PatientDetailPresenterImpl(EventBus eventBus, Module<PatientDetailPresenter> module, SpiritGwtApplicationModuleConfig moduleClientConfig, PatientDetailView view) throws Exception {
		super(eventBus, module, moduleClientConfig, view);
		// Must be assigned before bind and init below, since both dereference view.
		this.view = view;

        // ===== BIND VIEW =====
        bind();
        // ===== INITIALIZE VIEW =====
        init();
        
        // 1) Listen for language provide events from the event bus
        eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
            @Override
            public void onLanguageProvide(LanguageProvideEvent event) {
                // Registered with addHandlerToSource, so only events whose source is this
                // presenter arrive; registering before the request is fired lets a reply sent
                // during that request still reach this handler.
                if (view != null) {
                    view.onLanguageChange(event);
                }
            }
        });
        // 2) Fire a language request event to get an initial value
        eventBus.fireEvent(new LanguageRequestEvent(this));
        
        // 1) Listen for patient provide events from the event bus
        eventBus.addHandlerToSource(PatientProvideEvent.TYPE, this, new PatientProvideEventHandler() {
            @Override
            public void onPatientProvide(PatientProvideEvent event) {
                try {
					// A provided patient carries no search destination, so null is passed; an
					// exception from the view is only logged and does not leave the bus handler.
					view.setPatient(event.getPatient(), null);
				} catch (Exception e) {
					// TODO Spirit - GWT.log not possible in offline mode -> use generic logging
					GWT.log("", e);
				}
            }
        });
        // 2) Fire a patient request event to get an initial value
        eventBus.fireEvent(new PatientRequestEvent(this));		

        // Consume the patient detail object
		eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler() {
			@Override
			public void onPatientSelection(PatientSelectionEvent event) {
				// Registered with addHandler, so selections from any source arrive, including the
				// ones this presenter fires after an update, delete or make-local.
				GWT.log("PatientDetailPresenterImpl-Received PatientSelectionEvent: "+event.getPatient());
				try {
					view.setPatient(event.getPatient(), event.getPatientSearchDestination());
				} catch (Exception e) {
					// TODO Spirit - GWT.log not possible in offline mode -> use generic logging
					GWT.log("", e);
				}
			}

		});
		// Reset updated patient for new selection
		eventBus.addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler() {
			@Override
			public void onPatientSelectionReset(PatientSelectionResetEvent event) {
				try {
					// Clears the view with neither a patient nor a destination.
					view.setPatient(null, null);
				} catch (Exception e) {
					// TODO Spirit - GWT.log not possible in offline mode -> use generic logging
					GWT.log("", e);
				}
			}
		});
	}

	@Override
	public PatientDetailView getView() {
		return view;
	}

	@Override
    public void bind() throws Exception{
    	// Register this presenter as handler for events issued by the view
        view.setPresenter(this);
    }

	@Override
	public void onFirstActivate() {
		// Not needed here
	}

	@Override
	public void onActivate() {
		// Not needed here
	}

	@Override
	public void onPassivate() {
		// Not needed here
	}

	/**
	 * Gives the view a PatientIdentifierCreator; each createPid call sends one createPID RPC and
	 * reports the outcome to the view's callback through PatientIdentifierCreate.
	 */
	protected void init() {
		view.setPatientIdentifierCreator(new PatientIdentifierAddCollapsible.PatientIdentifierCreator() {

			@Override
			public void createPid(String domainId, AsyncCallback<EhrPIDClientDto> callback) {
            	EhrAdtPidRq pidRequest = new EhrAdtPidRq();
            	
            	// A single domain is requested per call, matching
            	// PatientIdentifierCreate.onSuccess, which accepts only a one-item response list.
            	pidRequest.setPidReqDoms(new String[]{domainId});
            	EhrRS_AdtSource.Util.getInstance().createPID(pidRequest, new EhrPortalCallback<EhrPatIdRsp>(new PatientIdentifierCreate(callback)));
			}
		});
	}

	@Override
	public void updatePatient(EhrPatientClientDto patient, PatientSearchDestination destination) throws Exception {
		// A null patient is ignored. The view builds the patient to send from the given one via
		// populatePatient; if that returns null nothing is sent, and since PatientUpdate is never
		// built the loader is never shown.
		if(patient!=null) {
			EhrPatientClientDto populatedPatient = view.populatePatient(patient);
			if(populatedPatient!=null) {
				EhrPatientRq patientRequest = new EhrPatientRq();
				
				patientRequest.setRequestData(populatedPatient);
				// With a null destination the request goes out without PDQ consumer and PIX
				// client, and PatientUpdate forwards null as the destination.
				if(destination != null) {
					patientRequest.setPdqConsumer(destination.getPdqConsumer());
					patientRequest.setPixClient(destination.getPixClient());
				}
				// Building PatientUpdate turns the loader on just before the call is made.
				EhrRS_AdtSource.Util.getInstance().updatePatient(patientRequest, new EhrPortalCallback<EhrPatientRsp>(new PatientUpdate(destination)));	
			}
		}
	}

	@Override
	public void deletePatient(EhrPatientClientDto patient, PatientSearchDestination destination) {
		// Unlike updatePatient, the patient is sent as given, without passing through the view.
		if(patient!=null) {
			EhrPatientRq patientRequest = new EhrPatientRq();
			
			patientRequest.setRequestData(patient);
			if(destination != null) {
				patientRequest.setPdqConsumer(destination.getPdqConsumer());
				patientRequest.setPixClient(destination.getPixClient());
			}
			// The deleted patient is kept in the callback so PatientDeletedEvent can carry it once
			// the server answers.
			EhrRS_AdtSource.Util.getInstance().deletePatient(patientRequest, new EhrPortalCallback<EhrPatientRsp>(new PatientDelete(patient)));
		}		
	}

	/**
	 * Callback for the update RPC: hides the loader on both outcomes and, on success, republishes
	 * the first returned patient under the earlier destination.
	 */
	public class PatientUpdate implements AsyncCallback<EhrPatientRsp> {

		private PatientSearchDestination destination = null;
		
		/**
		 * @param destination The patient search destination
		 */
		public PatientUpdate(PatientSearchDestination destination) {
			super();
			this.destination = destination;
			// The loader appears as soon as the callback is created, that is, as the request is
			// sent.
			MaterialLoader.progress(true);
		}

		@Override
		public void onFailure(Throwable caught) {
			// On failure only the loader is hidden; no event is fired, so the view keeps its
			// current patient.
			MaterialLoader.progress(false);
		}

		@Override
		public void onSuccess(EhrPatientRsp result) {
			GWT.log("PatientDetailPresenterImpl-PatientUpdate-onSuccess");
			MaterialLoader.progress(false);
			// The success toast is shown even when the response holds no patient.
			MaterialToast.fireToast(module.getModuleManager().getLanguage().getLanguageProperties().getString("patient.update.success"));
			// Only the first entry of the response list is used; a null result, null data or an
			// empty list fires no event. For example, a list of two patients fires both events for
			// the first one only.
			if(result != null && result.getResponseData() != null && !result.getResponseData().isEmpty()) {
				EhrPatientClientDto updatedPatient = result.getResponseData().get(0);
				
				GWT.log("PatientDetailPresenterImpl-PatientUpdate-fire PatientSelectionEvent with patient: "+updatedPatient);
				// The destination of the earlier selection is passed on with the updated patient.
				eventBus.fireEvent(new PatientSelectionEvent(updatedPatient, destination));
				
				GWT.log("PatientDetailPresenterImpl-PatientUpdate-fire PatientUpdateEvent with patient: "+result);
				// Fired after the selection event, so this presenter's own selection handler has
				// refreshed the view before listeners of the update event run on a synchronous
				// bus.
				eventBus.fireEvent(new PatientUpdateEvent(updatedPatient));
			}
		}
	}
	
	/**
	 * Callback for the delete RPC: hides the loader on both outcomes and, on success, announces
	 * the deletion and clears the selection.
	 */
	public class PatientDelete implements AsyncCallback<EhrPatientRsp> {

		private EhrPatientClientDto deletedPatient = null;
		/**
		 * @param deletedPatient The patient to delete
		 */
		public PatientDelete(EhrPatientClientDto deletedPatient) {
			super();
			this.deletedPatient = deletedPatient;
			MaterialLoader.progress(true);
		}

		@Override
		public void onFailure(Throwable caught) {
			MaterialLoader.progress(false);
		}

		@Override
		public void onSuccess(EhrPatientRsp result) {
			MaterialLoader.progress(false);
			MaterialToast.fireToast(module.getModuleManager().getLanguage().getLanguageProperties().getString("patient.delete.success"));
			
			// Any non-null response counts as success; its content is not inspected.
			if(result != null) {				
				eventBus.fireEvent(new PatientDeletedEvent(deletedPatient));
				// A null selection reaches this presenter's own selection handler, which sets the
				// view's patient to null.
				eventBus.fireEvent(new PatientSelectionEvent(null, null));
			}
		}
	}	
	
	/**
	 * Passes the patient identifier created by the server on to the given callback.
	 */
	public class PatientIdentifierCreate implements AsyncCallback<EhrPatIdRsp> {
		
		/**
		 * The view's callback that receives the created identifier or the RPC failure.
		 */
		protected AsyncCallback<EhrPIDClientDto> callback = null;
		
		public PatientIdentifierCreate(AsyncCallback<EhrPIDClientDto> callback) {
			this.callback = callback;
			MaterialLoader.progress(true);
		}

		@Override
		public void onSuccess(EhrPatIdRsp result) {
			GWT.log("PatientIdentifierCreate-onSuccess");
			MaterialLoader.progress(false);
			EhrPIDClientDto pid = null;
			// pid stays null unless the list holds exactly one entry: zero or two identifiers both
			// end in onSuccess(null), so the view's callback must accept a null identifier.
			if(result != null && result.getResponseData() != null && result.getResponseData().size()==1) {
				pid = result.getResponseData().get(0);
			}
			callback.onSuccess(pid);
		}

		@Override
		public void onFailure(Throwable caught) {
			GWT.log("PatientIdentifierCreate-onFailure");
			MaterialLoader.progress(false);
			// The RPC failure is handed on unchanged to the view's callback.
			callback.onFailure(caught);
		}
	}

	@Override
	public void makePatientLocal(EhrPatientClientDto patient) {
		GWT.log("PatientDetailPresenterImpl-makePatientLocal");
		// Does nothing for a null patient or one whose isPatLocal() is already true.
		if(patient!=null && !patient.isPatLocal()) {
			// The loader is shown here rather than in a callback constructor; both answers of the
			// event's callback hide it again.
			MaterialLoader.progress(true);

			// Let the event bus based implementation make the patient local
			eventBus.fireEvent(new PatientMakeLocalEvent(patient, new AsyncCallback<EhrPatientClientDto>() {
				@Override
				public void onSuccess(EhrPatientClientDto result) {
					MaterialLoader.progress(false);
					GWT.log("PatientDetailPresenterImpl-makePatientLocal-PatientMakeLocalEvent-onSuccess");
					// On a non-null result the view is refreshed through a selection with null
					// destination, then update and search events follow; a null result only hides
					// the loader.
					if(result != null) {
						MaterialToast.fireToast(module.getModuleManager().getLanguage().getLanguageProperties().getString("patient.make.local.success"));
						GWT.log("PatientDetailPresenterImpl-makePatientLocal-fire PatientSelectionEvent with patient: "+result);
						eventBus.fireEvent(new PatientSelectionEvent(result, null));
						
						GWT.log("PatientDetailPresenterImpl-makePatientLocal-fire PatientUpdateEvent with patient: "+result);
						eventBus.fireEvent(new PatientUpdateEvent(result));
						GWT.log("PatientDetailPresenterImpl-makePatientLocal-fire PatientSearchEvent");
						eventBus.fireEvent(new PatientSearchEvent());
					}
				}

				@Override
				public void onFailure(Throwable caught) {
					MaterialLoader.progress(false);	
					GWT.log("PatientDetailPresenterImpl-makePatientLocal-PatientMakeLocalEvent-onFailure");
				}
			}));
		}
	}

	/**
	 * Activation is refused only when a view exists and holds no patient; a null view lets
	 * activation proceed.
	 */
	@Override
	public void allowActivation(AsyncCallback<Boolean> callback) {
		// Check if a patient is set on all view components before activation
		if(view != null && view.getPatient() == null) {
			// Provide user feedback
			view.notifyNoPatientSelected();
			// Prevent activation
			callback.onSuccess(Boolean.FALSE);
		}
		else {
			// Allow activation processing
			callback.onSuccess(Boolean.TRUE);
		}
	}
}
