/*
 * Registers this class with the COBClassModel singleton under the EBMP document search module's
 * resource name. Every setting is inherited from DocumentSearchBaseModuleConfig.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.gwt.authorizations.client.ModuleResource;

/**
 * The client-side configuration of the DocumentSearchEBMPModule.
 */
public class DocumentSearchEBMPModuleConfig extends DocumentSearchBaseModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Calling this forces class initialisation, which runs the registration below.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_DOCUMENT_SEARCH_EBMP.getName(), DocumentSearchEBMPModuleConfig.class, "The client-side configuration of the DocumentSearchEBMPModule");
	}
}
