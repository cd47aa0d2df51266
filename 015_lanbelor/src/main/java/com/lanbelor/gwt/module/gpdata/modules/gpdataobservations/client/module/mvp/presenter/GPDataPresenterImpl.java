/*
 * Drives the GPData observations screen by tracking the selected patient and reacting when the
 * screen is activated. After initialization it subscribes to patient and language events on the
 * shared event bus, then immediately asks for the current patient and language, so a selection
 * made before this module started is still picked up. Only these handlers write selectedPatient,
 * and onActivate reads it: with a patient it starts a search in the view, and without one it shows
 * a toast and steps browser history back.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.presenter;

import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.view.GPDataView;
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

public class GPDataPresenterImpl extends PresenterBase<GPDataPresenter, GPDataView> implements GPDataPresenter{

	/**
	 * Stays null until a patient is provided or selected, and is reset to null when a selection is
	 * cleared. onActivate treats null as no patient.
	 */
	protected EhrPatientClientDto selectedPatient = null;
	
	/**
	 * Constructor
	 * @param moduleContext
	 * @param view
	 * @throws Exception
	 */
	public GPDataPresenterImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext, GPDataView view) throws Exception {
		super(moduleContext, view);
	}

	/**
	 * Gives the view its presenter during initialization and reports success synchronously.
	 */
	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback) {
		((GPDataView) view).setPresenter(this);
		callback.onSuccess(true);
	}

	@Override
	public void afterInitialized(AsyncCallback<Boolean> callback) {
		// bind links the view again, and the init hook runs before any event handler is
		// registered.
		bind();
		init();
		
		// Registered with this presenter as the source before the request below is fired, so a
		// reply delivered while fireEvent runs is not missed.
		eventBus.addHandlerToSource(PatientProvideEvent.TYPE, this, new PatientProvideEventHandler() {
			
			@Override
			public void onPatientProvide(PatientProvideEvent event) {
				selectedPatient = event.getPatient();
				
			}
		});
		eventBus.fireEvent(new PatientRequestEvent(this));
		
		// This handler is not tied to a source, so a selection from any sender updates the current
		// patient.
		eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler() {
			
			@Override
			public void onPatientSelection(PatientSelectionEvent event) {		
				selectedPatient = event.getPatient();
				
			}
		});
		eventBus.addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler() {
			
			@Override
			public void onPatientSelectionReset(PatientSelectionResetEvent event) {
				// Clears both the patient and the view's contents, so the next activation sends
				// the user back until a new patient is chosen.
				selectedPatient = null;
				((GPDataView)view).reset();
			}
		});
		eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
			
			@Override
			public void onLanguageProvide(LanguageProvideEvent event) {
				// The event is kept so onActivate can take translated texts from it later.
				languageEvent = event;
				if(view != null){
					((GPDataView)view).onLanguageChange(languageEvent);
				}
				
			}
		});
		// Requests the current language the same way as the patient request, after its handler is
		// in place.
		eventBus.fireEvent(new LanguageRequestEvent(this));
		callback.onSuccess(true);
	}
	
	@Override
	protected GPDataModuleConfig getModuleClientConfig() {
		return (GPDataModuleConfig) super.getModuleClientConfig();
	}

	@Override
	public GPDataView getView() {
		return view;
	}

	@Override
	public void bind() {
		((GPDataView) view).setPresenter(this);
	}

	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.mvp.presenter.Presenter#onFirstActivate()
	 */
	@Override
	public void onFirstActivate() {

	}

	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.mvp.presenter.Presenter#onActivate()
	 */
	@Override
	public void onActivate() {
		// Example: activating with no patient and no language event yet shows the English fallback
		// text. History.back then returns to the previous screen, and the search is skipped.
		if(selectedPatient == null){
			if(languageEvent == null){
				MaterialToast.fireToast("Please select a patient!");
			}else{
				MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("general.select.patient"));
			}
			History.back();
			return;
		}
		((GPDataView) view).search(selectedPatient);
	}
	

	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.mvp.presenter.Presenter#onPassivate()
	 */
	@Override
	public void onPassivate() {

	}

	/**
	 * Hook for additional initialization, called from afterInitialized.
	 */
	protected void init() {

	}
}
