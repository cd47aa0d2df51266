/*
 * Creates the patient detail view and presenter lazily and caches each in a static field, so every
 * instance of this factory shares one view and one presenter. Asking for the presenter first
 * builds or reuses the view, then wires it to the event bus of the shared ClientFactory.
 */
package com.lanbelor.gwt.module.patientdetail.client.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.patientdetail.client.PatientDetailModule;
import com.lanbelor.gwt.module.patientdetail.client.mvp.presenter.PatientDetailPresenter;
import com.lanbelor.gwt.module.patientdetail.client.mvp.presenter.PatientDetailPresenterImpl;
import com.lanbelor.gwt.module.patientdetail.client.mvp.view.PatientDetailView;
import com.lanbelor.gwt.module.patientdetail.client.mvp.view.PatientDetailViewImpl;

/**
 * Basic implementation of {@link ClientFactoryPatientDetail}.
 */
public class ClientFactoryPatientDetailImpl implements ClientFactoryPatientDetail {

	protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);
	
	// Views
	protected static PatientDetailView viewPatientDetail; 

	// Presenters
	protected static PatientDetailPresenter presenterPatientDetail; 
	
	/********************** VIEWS **********************/

	@Override
	public PatientDetailView getPatientDetailView(PatientDetailModule module) {
		// Because the cache is static, the module passed on any later call is ignored once a view
		// exists.
		if(viewPatientDetail == null) {
			viewPatientDetail = new PatientDetailViewImpl(module);
		}
		return viewPatientDetail;
	}

	/********************** PRESENTER **********************/
	
	@Override
	public PatientDetailPresenter getPatientDetailPresenter(PatientDetailModule module, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception {
		if(presenterPatientDetail == null) {
			// The view is fetched through getPatientDetailView, so the presenter and any direct
			// view request get the same instance.
			presenterPatientDetail = new PatientDetailPresenterImpl(clientFactory.getEventBus(), module, moduleClientConfig, getPatientDetailView(module));
		}
		return presenterPatientDetail;
	}
}
