/*
 * Presenter contract for the patient registration module, adding access to the local patient ID
 * domain learned from the server.
 */
package com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.presenter;

import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.view.PatientRegistrationView;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;

public interface PatientRegistrationPresenter extends Presenter<PatientRegistrationPresenter, PatientRegistrationView>
{
	
	public EhrDomainClientDto getLocalDomain();

	
}
