/*
 * Builds a DsubManagementGwtModuleEBP for a session, and in initCOB it calls the configuration's
 * init so that the configuration's static registration runs.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;

/**
 * Builds the DSUB management plugin for a session.
 */
public class DsubManagementGwtModuleEBPCreator extends EhrBasePluginCreator {

	public static final String PLUGIN_NAME = "DsubManagementGwtModuleEBP";

	@Override
	protected DsubManagementGwtModuleEBP createPlugin(EhrSessionBase session) throws Exception {
		return new DsubManagementGwtModuleEBP(session);
	}

	@Override
	public void initCOB() {
		DsubManagementGwtModuleEBPCfg.init();
	}
}
