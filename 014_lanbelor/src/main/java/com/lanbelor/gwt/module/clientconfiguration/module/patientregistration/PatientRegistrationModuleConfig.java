package com.lanbelor.gwt.module.clientconfiguration.module.patientregistration;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

/**
 * The client-side configuration of the PatientRegistrationModule.
 */
public class PatientRegistrationModuleConfig extends SpiritGwtApplicationModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_PATIENT_REGISTRATION.getName(), PatientRegistrationModuleConfig.class, "The client-side configuration of the PatientRegistrationModule");
	}
}
