/*
 * Module manager for the patient portal. It lets every module pass the user authorization check
 * and grants access only when both the base access check passes and the module's client
 * configuration is active.
 */
package com.lanbelor.patientportal.application.client.module;

import com.lanbelor.gwt.application.ApplicationModule;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.license.LicenseAccess;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.ModuleManagerBase;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

/**
 * Module manager for the patient portal application.
 *
 */
public class PatientPortalModuleManager  extends ModuleManagerBase {

	public PatientPortalModuleManager(ApplicationModule<? extends Presenter<?, ?>> applicationModule, List<Module<? extends Presenter<?, ?>>> modulesRegister, LicenseAccess licenseAccess, 
			UserAuthorization userAuthorization, SpiritUserClientDto user) {
		// The raw ApplicationModule cast bridges the wildcard type to the base constructor's
		// parameter.
		super((ApplicationModule) applicationModule, modulesRegister, licenseAccess, userAuthorization, user);
	}
	
	protected boolean checkUserAuthorization(Module<? extends Presenter<?, ?>> module) {
		return true;
	}
	
	@Override
	protected boolean checkModuleAccess(Module<? extends Presenter<?, ?>> module) {
		// Short-circuit evaluation means the client configuration is checked only when the base
		// check already passes.
		return super.checkModuleAccess(module) && checkModuleClientConfigActive(module);
	}
}
