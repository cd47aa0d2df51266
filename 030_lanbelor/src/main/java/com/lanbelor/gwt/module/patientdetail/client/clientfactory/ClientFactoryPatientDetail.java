/*
 * Declares the factory that hands out the patient detail view and presenter; PatientDetailModule
 * obtains an implementation through GWT.create and asks it for the presenter, which needs the
 * view.
 */
package com.lanbelor.gwt.module.patientdetail.client.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.patientdetail.client.PatientDetailModule;
import com.lanbelor.gwt.module.patientdetail.client.mvp.presenter.PatientDetailPresenter;
import com.lanbelor.gwt.module.patientdetail.client.mvp.view.PatientDetailView;

public interface ClientFactoryPatientDetail {

	// Views
	public PatientDetailView getPatientDetailView(PatientDetailModule module);

	// Presenters
	public PatientDetailPresenter getPatientDetailPresenter(PatientDetailModule module, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception;
}
