/*
 * Application-level module for the patient portal. It takes its id and authorization rule name
 * from shared enums, sets fixed display texts, and builds its parts through a client factory
 * obtained with GWT.create. createModuleManager supplies a PatientPortalModuleManager, and
 * createPresenter asks the factory for the presenter. getApplication casts that presenter to
 * SpiritGwtApplication. loadConfig does nothing, and createAsync delegates to the base creation
 * path without configuration.
 */
package com.lanbelor.patientportal.application.client.module;

import com.google.gwt.core.shared.GWT;
import com.lanbelor.gwt.application.ApplicationModuleBase;
import com.lanbelor.gwt.application.SpiritGwtApplication;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.license.LicenseAccess;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.ModuleManager;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.patientportal.application.client.module.clientfactory.ClientFactoryPatientPortal;
import com.lanbelor.patientportal.application.client.module.mvp.presenter.PatientPortalPresenter;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

/**
 * Application module for the patient portal.
 *
 */
public class PatientPortalModule  extends ApplicationModuleBase<PatientPortalPresenter> {

	public static final String ID = ModuleResource.MODULE_SPIRIT_PATIENT_PORTAL.getName();

	protected ClientFactoryPatientPortal clientFactoryPatientPortal;
	
	public PatientPortalModule(List<Module<? extends Presenter<?, ?>>> moduleRegister, LicenseAccess licenseAccess, UserAuthorization userAuthorization, SpiritUserClientDto user, SpiritGwtApplicationConfig moduleConfig) {
		super(moduleRegister, licenseAccess, userAuthorization, user, moduleConfig);
		toolTip = "PatientPortal";
		description = "PatientPortal";
		displayName = "PatientPortal";

		// Resolved through deferred binding once per module instance; the shown factory
		// implementation caches its presenter and view in static fields.
		clientFactoryPatientPortal = (ClientFactoryPatientPortal) GWT.create(ClientFactoryPatientPortal.class);
	}

	@Override
	public String getId() {
		return ID;
	}

	public String getAuthorizationRule() {
		return ModuleAuthorizationRule.ACCESS_MODULE_SPIRIT_PATIENT_PORTAL.name();
	}
	
	@Override
	protected ModuleManager createModuleManager() {
		return new PatientPortalModuleManager(this, moduleRegister, licenseAccess, userAuthorization, user);
	}

	@Override
	protected PatientPortalPresenter createPresenter() throws Exception {
		// Passes this module, both configurations, and the same register, license, authorization
		// and user that the constructor received.
		return clientFactoryPatientPortal.getPatientPortalPresenter(this, spiritGwtApplicationConfig, getModuleClientConfig(),  moduleRegister, licenseAccess, userAuthorization, user);
	}

	protected void loadConfig(CallbackLoadConfig callback) {
	}

	/**
	 * Delegates to the base path named for presenters without configuration, which matches the
	 * empty loadConfig.
	 */
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
		createAsyncPresenterNonConfig(callback);
	}
	
	public String getLicense() {
		// Returns a fixed license constant from LicenseAccessImplMock.
		return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
	}

	public SpiritGwtApplication getApplication() {
		// The cast requires the presenter stored by the base class to implement
		// SpiritGwtApplication; otherwise it throws ClassCastException.
		return (SpiritGwtApplication) presenter;
	}
}
