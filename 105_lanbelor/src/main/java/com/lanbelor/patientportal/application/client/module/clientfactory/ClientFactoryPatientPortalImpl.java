/*
 * Factory that builds the patient portal presenter and view and caches each in a static field, so
 * all factory instances hand out the same objects. On the first request, the presenter is created
 * with the event bus from a deferred-bound ClientFactory, the calling module and its module
 * manager, and the cached view. Later calls ignore their arguments and return the stored
 * presenter. The view likewise keeps the configuration and user from its first creation.
 */
package com.lanbelor.patientportal.application.client.module.clientfactory;

import com.google.gwt.core.shared.GWT;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.license.LicenseAccess;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.patientportal.application.client.module.PatientPortalModule;
import com.lanbelor.patientportal.application.client.module.mvp.presenter.PatientPortalPresenter;
import com.lanbelor.patientportal.application.client.module.mvp.presenter.PatientPortalPresenterImpl;
import com.lanbelor.patientportal.application.client.module.mvp.view.PatientPortalView;
import com.lanbelor.patientportal.application.client.module.mvp.view.PatientPortalViewImpl;
import com.melvitro.cldtouser.IPerson;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

/**
 * Implementation interface from {@link ClientFactoryPatientPortal}.
 *
 */
public class ClientFactoryPatientPortalImpl implements ClientFactoryPatientPortal {

	protected static ClientFactory clientFactory = (ClientFactory) GWT.create(ClientFactory.class);

	/**
	 * These fields are static, so one view and one presenter exist per loaded application, however
	 * many factory instances GWT.create produces.
	 */
	protected static PatientPortalView patientPortalView;
	protected static PatientPortalPresenter patientPortalPresenter;

	@Override
	public PatientPortalPresenter getPatientPortalPresenter(PatientPortalModule patientPortalModule, SpiritGwtApplicationConfig moduleApplicationClientConfig, SpiritGwtApplicationModuleConfig moduleClientConfig, List<Module<? extends Presenter<?, ?>>> modulesRegister, LicenseAccess licenseAccess, UserAuthorization userAuthorization, SpiritUserClientDto user) throws Exception {
		// Example: if a second module instance calls this, it gets the presenter bound to the
		// first module, not a presenter bound to itself.
		if (patientPortalPresenter == null) {
			
			// Both view arguments are the same cached instance. The module manager is the one the
			// module created.
			patientPortalPresenter = new PatientPortalPresenterImpl(clientFactory.getEventBus(), patientPortalModule, moduleApplicationClientConfig, moduleClientConfig, patientPortalModule.getModuleManager(), 
					getPatientPortalView(moduleApplicationClientConfig, moduleClientConfig, user), getPatientPortalView(moduleApplicationClientConfig, moduleClientConfig, user));
		}
		return patientPortalPresenter;
	}

	@Override
	public PatientPortalView getPatientPortalView(SpiritGwtApplicationConfig moduleApplicationClientConfig, SpiritGwtApplicationModuleConfig moduleClientConfig, IPerson user) {
		if (patientPortalView == null) {
			patientPortalView = new PatientPortalViewImpl(moduleApplicationClientConfig, moduleClientConfig, user);
		}
		return patientPortalView;
	}
}
