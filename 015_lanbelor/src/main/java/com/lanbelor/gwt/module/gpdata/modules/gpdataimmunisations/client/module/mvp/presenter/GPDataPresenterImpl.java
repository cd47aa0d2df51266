/*
 * Presenter for the immunisations view. It tracks the selected patient through event-bus messages,
 * and on activation either asks the view to search for that patient or shows a toast and goes
 * back. afterInitialized registers its handlers and then fires requests for the current patient
 * and language, so replies addressed to this presenter fill selectedPatient and languageEvent.
 * onActivate relies on that state, and a selection reset clears both the patient and the view.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.mvp.presenter;

import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.mvp.view.GPDataView;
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
	 * Null until a provide or selection event arrives, and again after a reset. onActivate treats
	 * null as meaning no patient.
	 */
	protected EhrPatientClientDto selectedPatient  = null;	

	/**
	 * The default constructor
	 */
	public GPDataPresenterImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext, GPDataView view) 
			throws Exception {
		super(moduleContext, view);
	}

	protected void initializeInternal(AsyncCallback<Boolean> callback) {
		// bind() in afterInitialized sets the same link again.
		view.setPresenter(this);

		callback.onSuccess(true);
	}

	@SuppressWarnings("deprecation")
	public void afterInitialized(AsyncCallback<Boolean> callback) {
		bind();
		
		// init() is empty here and runs before any handler exists, so it cannot see a patient yet.
		init();

		//Patient provide event
		eventBus.addHandlerToSource(PatientProvideEvent.TYPE, this, new PatientProvideEventHandler() {
			
			public void onPatientProvide(PatientProvideEvent event) {
				// The handler is added before the request below is fired, so a reply dispatched
				// synchronously still reaches it. Being tied to this presenter as source, it only
				// hears events fired from that source.
				selectedPatient = event.getPatient();		
			}
		});

		//Request current selected patient
		eventBus.fireEvent(new PatientRequestEvent(this));;

		
		//Patient selection event
		eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler() {
			
			public void onPatientSelection(PatientSelectionEvent event) {
				// Any selection replaces the patient. The view is not searched again until the
				// next activation.
				selectedPatient = event.getPatient();
			}
		});
		
		
		//Patient selection reset event
		eventBus.addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler() {

			public void onPatientSelectionReset(PatientSelectionResetEvent event) {
				// After this, onActivate refuses to search until a new patient arrives.
				selectedPatient = null;
				view.reset();
			}
			
		});
		

		//Provide language event
		eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {

			public void onLanguageProvide(LanguageProvideEvent event) {
				// The event is kept so onActivate can show a translated toast. The view is told
				// only if it exists.
				languageEvent = event;

				if (view != null) {
					view.onLanguageChange(event);
				}
			}			
		});
		
		//Request language event
		eventBus.fireEvent(new LanguageRequestEvent(this));

		// Success is reported straight after the requests are fired, not after their replies, so
		// both fields may still be null here.
		callback.onSuccess(true);
	}

	@Override
	protected GPDataModuleConfig getModuleClientConfig() {
		// The cast assumes a GPDataModuleConfig; any other config type throws ClassCastException.
		return (GPDataModuleConfig) super.getModuleClientConfig();
	}

	@Override
	public GPDataView getView() {
		return (GPDataView) view;
	}
	
	public void bind() {
		view.setPresenter(this);
	}

	public void onFirstActivate() {

	}

	public void onActivate() {		
		// For example, activating before any patient is chosen shows a toast and returns to the
		// previous history entry. After a PatientSelectionEvent, each activation searches for that
		// patient.
		if (selectedPatient == null) {
			if (languageEvent == null) {
				// Fallback English text, used when no language reply has arrived.
				MaterialToast.fireToast("Please select a patient!");
			} else {
				MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("general.select.patient"));
			}

			//Go to previous page
			History.back();
		} else {	
			//Search
			view.search(selectedPatient);
		}
	}

	public void onPassivate() {

	}
	
	/**
	 * Init the module at first use.
	 */
	protected void init() {
		
	}
}
