/*
 * Declares the operations a consent management view offers its ConsentManagementPresenter: the
 * presenter pushes patient and consent data in, registers save and reload handlers, toggles
 * loading and button states, and reads back the edited consents and the evds submit choice.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.view;

import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.presenter.ConsentManagementPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

public interface ConsentManagementView extends View<ConsentManagementPresenter> {

	/**
	 * Two separate GetPatientConsentRsp.Status values arrive, one for the consents as a whole and
	 * one for evds, alongside the patient and its consent list.
	 */
	void setPatientConsents(EhrPatientClientDto patient, List<PatientConsentClientDto> patientConsents, GetPatientConsentRsp.Status consentStatus, GetPatientConsentRsp.Status evdsConsentStatus);

	void setPatient(EhrPatientClientDto patient);

	/**
	 * The handler takes a list of PatientConsentClientDto, the same element type that
	 * getPatientConsents returns.
	 */
	void setHandlerOnSave(ActionHandler<List<PatientConsentClientDto>> actionHandler);

	void setHandlerOnReload(ActionHandlerSimple actionHandler);

	void clearData();

	void notifyNoPatientSelected();

	List<PatientConsentClientDto> getPatientConsents();


	void showDialogUpdatePatientConsentSuccessful();

	void showDialogUpdatePatientConsentFailed();

	void setIsLoading(boolean isLoading);

	void enableActionButtons(boolean doEnable);

	void setCurrentHealthCareProvider(HealthCareProvider healthCareProvider);

	boolean isSubmitEvds();

	void lockEvdsSubmitState(boolean lockState, boolean defVlaueEvdsSubmit);

}
