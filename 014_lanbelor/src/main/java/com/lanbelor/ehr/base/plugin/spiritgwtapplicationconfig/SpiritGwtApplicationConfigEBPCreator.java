/*
 * Builds the configuration plugin for a session and registers the configuration classes the code
 * system is read into.
 */
package com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.gwt.module.susi.COBClassModelGwtModuleClientConfiguration;

public class SpiritGwtApplicationConfigEBPCreator extends EhrBasePluginCreator {

	/**
	 * The plugin's getPluginName and the servlet's lookup both use this constant, so renaming it
	 * keeps them in step.
	 */
	public static final String PLUGIN_NAME = "SpiritGwtApplicationConfigEBP";

	@Override
	protected SpiritGwtApplicationConfigEBP createPlugin(EhrSessionBase session) throws Exception {
		return new SpiritGwtApplicationConfigEBP(session);
	}

	/**
	 * Registers the configuration classes, so that the code system is read into them.
	 */
	@Override
	public void initCOB() {
		COBClassModelGwtModuleClientConfiguration.init();
	}
}
