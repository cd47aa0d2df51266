package com.lanbelor.gwt.module.patientdetail.client.mvp.presenter;

import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.patientdetail.client.mvp.view.PatientDetailView;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Presenter for the patient detail view. In the implementation, update and delete do nothing for a
 * null patient. A null destination sends the request without a PDQ consumer or PIX client.
 */
public interface PatientDetailPresenter extends Presenter<PatientDetailPresenter, PatientDetailView> {

	/**
	 * Updates the patient
	 * 
	 * @param patient The current patient.
	 * @param destination The patient search destination
	 * @throws Exception
	 */
	public void updatePatient(EhrPatientClientDto patient, PatientSearchDestination destination) throws Exception;

	/**
	 * Deletes the patient
	 * 
	 * @param patient The current patient.
	 * @param destination The patient search destination
	 */	
	void deletePatient(EhrPatientClientDto patient, PatientSearchDestination destination);

	/**
	 * Make the patient local.
	 * 
	 * @param patient The current patient.
	 */
	public void makePatientLocal(EhrPatientClientDto patient);

}
