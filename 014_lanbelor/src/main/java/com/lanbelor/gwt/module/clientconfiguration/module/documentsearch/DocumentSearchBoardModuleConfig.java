/*
 * Registers a document-search module configuration with COBClassModel under the
 * MODULE_DOCUMENT_SEARCH_BOARD name, and otherwise takes all behaviour from
 * DocumentSearchBaseModuleConfig.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;

public class DocumentSearchBoardModuleConfig extends DocumentSearchBaseModuleConfig {

	private static final long serialVersionUID = -5776534430308239039L;
	
	static {
		COBClassModel.instance().addClassDef(
        		ModuleResource.MODULE_DOCUMENT_SEARCH_BOARD.getName() ,
			DocumentSearchBoardModuleConfig.class, 
			"The client-side configuration of the SpiritGwtApplicationModule" );
	}
	
	/**
	 * Has no body; calling it makes the JVM initialize the class, which runs the static
	 * registration block above.
	 */
	public static void init()
	{
		
	}

	/**
	 * GwtIncompatible keeps this override out of GWT client compilation; it only delegates to the
	 * parent.
	 */
	@GwtIncompatible
	@Override
	public void afterInitCS()
			throws CodeSystemException {
		
		super.afterInitCS();
		

	}

}
