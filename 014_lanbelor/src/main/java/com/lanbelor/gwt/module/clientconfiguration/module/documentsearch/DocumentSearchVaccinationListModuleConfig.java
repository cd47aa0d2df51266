package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.gwt.authorizations.client.ModuleResource;

/**
 * The client-side configuration of the DocumentSearchVaccinationListModule, whose screen is the medication list's view
 * (which reads the configuration as its own module's).
 */
public class DocumentSearchVaccinationListModuleConfig extends DocumentSearchMedictionListModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_DOCUMENT_SEARCH_VACCINATIONLIST.getName(), DocumentSearchVaccinationListModuleConfig.class, "The client-side configuration of the DocumentSearchVaccinationListModule");
	}
}
