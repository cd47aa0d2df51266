package com.lanbelor.patientportal.application.client.module.clientfactory;

import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.license.LicenseAccess;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.patientportal.application.client.module.PatientPortalModule;
import com.lanbelor.patientportal.application.client.module.mvp.presenter.PatientPortalPresenter;
import com.lanbelor.patientportal.application.client.module.mvp.view.PatientPortalView;
import com.melvitro.cldtouser.IPerson;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

/**
 * Interface for factory for web portal client.
 *
 */
public interface ClientFactoryPatientPortal {

	/**
	 * Gets the patient portal presenter.
	 *
	 * @param patientPortalModule parent
	 * @param moduleApplicationClientConfig is defined configuration settings
	 * @param moduleClientConfig is defined module configuration settings
	 * @param modulesRegister is defined module register where will be save Module
	 * @param licenseAccess the license access
	 * @param userAuthorization the user authorization
	 * @param user the user
	 * @return the patient portal presenter
	 * @throws Exception the exception
	 */
	PatientPortalPresenter getPatientPortalPresenter(PatientPortalModule patientPortalModule, SpiritGwtApplicationConfig moduleApplicationClientConfig, SpiritGwtApplicationModuleConfig moduleClientConfig, List<Module<? extends Presenter<?, ?>>> modulesRegister, LicenseAccess licenseAccess, UserAuthorization userAuthorization, SpiritUserClientDto user) throws Exception;

	/**
	 * Gets the patient portal view.
	 *
	 * @param moduleApplicationClientConfig the module application client config
	 * @param moduleClientConfig the module client config
	 * @param user the user
	 * @return the patient portal view
	 */
	PatientPortalView getPatientPortalView(SpiritGwtApplicationConfig moduleApplicationClientConfig, SpiritGwtApplicationModuleConfig moduleClientConfig, IPerson user);

}
