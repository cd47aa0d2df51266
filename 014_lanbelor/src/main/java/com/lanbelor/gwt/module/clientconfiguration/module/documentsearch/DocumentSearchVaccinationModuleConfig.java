package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.gwt.authorizations.client.ModuleResource;

/**
 * The client-side configuration of the DocumentSearchVaccinationModule, whose screen is the filtered search's view
 * (which reads the configuration as its own module's).
 */
public class DocumentSearchVaccinationModuleConfig extends DocumentSearchFilteredModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_DOCUMENT_SEARCH_VACCINATION.getName(), DocumentSearchVaccinationModuleConfig.class, "The client-side configuration of the DocumentSearchVaccinationModule");
	}
}
