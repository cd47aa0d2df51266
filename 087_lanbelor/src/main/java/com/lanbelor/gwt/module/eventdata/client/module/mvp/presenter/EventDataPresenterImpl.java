/*
 * Drives the event data view from the selected patient. After initialization it subscribes to
 * patient provide, selection and reset events and to language events, then asks the bus for the
 * current patient and language. On activation it has the view load that patient's page; with no
 * patient it shows a notice and navigates back. Passivation clears the view.
 */
package com.lanbelor.gwt.module.eventdata.client.module.mvp.presenter;

import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.eventdata.client.module.mvp.view.EventDataView;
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
 * EventDataPresenterImpl
 *
 */
public class EventDataPresenterImpl extends PresenterBase<EventDataPresenter, EventDataView> implements EventDataPresenter {
	
	/**
	 * Only the event handlers in afterInitialized write this field. Null means no patient is
	 * chosen, and onActivate then navigates back.
	 */
	protected EhrPatientClientDto selectedPatient = null;
	
	/**
	 * 
	 * @param context
	 * @param view
	 */
	public EventDataPresenterImpl(ModuleContext<EventDataPresenter, SpiritGwtApplicationModuleConfig> context, EventDataView view) throws Exception {
		super(context, view);		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initializeInternal(final AsyncCallback<Boolean> callback) {
		// Links the view to this presenter before success is reported, because the view's search
		// reaches the module through the presenter.
		view.setPresenter(this);	
		callback.onSuccess(Boolean.TRUE);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void afterInitialized(final AsyncCallback<Boolean> callback) {		
		bind();
		init();
		
		// This handler is registered before PatientRequestEvent is fired, so a reply sent while
		// the request is handled is not missed. It is bound to this presenter as source.
		eventBus.addHandlerToSource(PatientProvideEvent.TYPE, this, new PatientProvideEventHandler() {
			@Override
			public void onPatientProvide(PatientProvideEvent event) {
				selectedPatient = event.getPatient();
			}
		});
		eventBus.fireEvent(new PatientRequestEvent(this));
		
		// A selection change from any source updates the patient. The frame is only reloaded at
		// the next onActivate.
		eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler() {
			@Override
			public void onPatientSelection(PatientSelectionEvent event) {
				selectedPatient = event.getPatient();
			}
		});
		
		eventBus.addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler() {
			@Override
			public void onPatientSelectionReset(PatientSelectionResetEvent event) {
				// Clears both the patient and the frame, so a later activation finds no patient
				// and navigates back.
				selectedPatient = null;
				view.reset();
			}
		});

		// Uses the same register-then-request order as the patient handler before
		// LanguageRequestEvent is fired.
		eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
			@Override
			public void onLanguageProvide(LanguageProvideEvent event) {
				languageEvent = event;
				if (view != null) // Call event-capable/implementing views
					view.onLanguageChange(event);
			}
		});
		eventBus.fireEvent(new LanguageRequestEvent(this));
		
		callback.onSuccess(Boolean.TRUE);
	}
	
	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig() {
		return super.getModuleClientConfig();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public EventDataView getView() {
		return view;
	}

	@Override
	public void bind() {
		view.setPresenter(this);
	}
	
	@Override
	public void onFirstActivate() {
	}

	@Override
	public void onActivate() {
		// With a patient, the view builds the URL and loads the frame. Without one, the toast uses
		// the text for key general.select.patient once a language event has arrived, otherwise the
		// English fallback, and then History.back leaves the module.
		if (selectedPatient != null) {
			view.search(selectedPatient);
		}
		else {
			if (languageEvent == null)
				MaterialToast.fireToast("Please select a patient!");
			else
				MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("general.select.patient"));
			
			History.back();
		}
	}

	@Override
	public void onPassivate() {
		// Blanks the frame whenever the module is left, so the old patient's page is not shown on
		// return.
		view.reset();
	}

	protected void init() {
		
	}
	
	
}
