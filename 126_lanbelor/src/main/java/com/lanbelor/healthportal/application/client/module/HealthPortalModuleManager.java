/*
 * Controls which sub-modules the health portal may show and which one opens first.
 * checkModuleAccess runs four checks in order: license, hidden user authorization, individual
 * module access and active client config. It stops at the first check that fails. At start,
 * patient search becomes the initial module through the browser history token when it is
 * available; otherwise the inherited choice applies.
 */
package com.lanbelor.healthportal.application.client.module;

import com.google.gwt.user.client.History;
import com.lanbelor.gwt.application.ApplicationModule;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.license.LicenseAccess;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.ModuleManagerBase;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

public class HealthPortalModuleManager extends ModuleManagerBase {

	public HealthPortalModuleManager(ApplicationModule<? extends Presenter<?, ?>> applicationModule,
			List<Module<? extends Presenter<?, ?>>> mainModules, LicenseAccess licenseAccess,
			UserAuthorization userAuthorization, SpiritUserClientDto user) {
		this(applicationModule, mainModules, licenseAccess, userAuthorization, user, false);
	}

	public HealthPortalModuleManager(ApplicationModule<? extends Presenter<?, ?>> applicationModule,
			List<Module<? extends Presenter<?, ?>>> mainModules, LicenseAccess licenseAccess,
			UserAuthorization userAuthorization, SpiritUserClientDto user, boolean isRemote) {
		super(applicationModule, mainModules, licenseAccess, userAuthorization, user, isRemote);
	}

	@Override
	protected boolean checkModuleAccess(Module<? extends Presenter<?, ?>> module) {
		// Short-circuit order matters: a module without a license never reaches the authorization
		// or config checks.
		return checkLicense(module)
				&& checkUserAuthorizationModuleAccessHidden(module)
				&& checkIndividualModuleAccess(module)
				&& checkModuleClientConfigActive(module);
	}

	@Override
	protected void doActivateInitialModule() {
		if (isModuleAvailable(ModuleResource.MODULE_PATIENT_SEARCH.getName())) {
			String moduleToActivate = ModuleResource.MODULE_PATIENT_SEARCH.getName();
			// newItem with false sets the token without firing an event. fireCurrentHistoryState
			// then fires it exactly once, so history handlers activate patient search.
			History.newItem(moduleToActivate, false);
			History.fireCurrentHistoryState();
		} else {
			super.doActivateInitialModule();
		}
	}	
}
