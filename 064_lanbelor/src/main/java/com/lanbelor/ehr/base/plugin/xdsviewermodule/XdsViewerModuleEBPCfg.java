package com.lanbelor.ehr.base.plugin.xdsviewermodule;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;

/**
 * Configuration for XdsViewerModuleEBP, registered in the COB class model under
 * "XdsViewerModuleEBP" by the static block. Calling init() loads the class and runs that
 * registration once.
 */
public class XdsViewerModuleEBPCfg extends EhrConfigBaseCS {

	/*============================ StaticMethods ============================*/

	/** serialVersionUID */
	private static final long serialVersionUID = -2479744969718285395L;

	static {

		// Registers the class definition and its description
		// with the COB class model on class initialization.
		COBClassModel.instance().addClassDef("XdsViewerModuleEBP", XdsViewerModuleEBPCfg.class, "TODO: Add description");
	}

	/**
	 * Dummy method to enable static class initialization.
	 */
	public static void init() {
	}

	/*============================ Methods ============================*/

	/**
	 * Called upon XdsViewerModuleEBPCfg initialization. The method only
	 * calls the base-class.
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

}
