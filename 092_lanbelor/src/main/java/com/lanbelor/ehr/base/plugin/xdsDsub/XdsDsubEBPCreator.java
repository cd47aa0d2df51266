/*
 * Plugin factory registered under PLUGIN_NAME. It makes a new XdsDsubEBP for each session and has
 * the configuration class register itself.
 */
package com.lanbelor.ehr.base.plugin.xdsDsub;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;

/**
 * Builds the DSUB plugin for a session.
 */
public class XdsDsubEBPCreator extends EhrBasePluginCreator {

	public static final String PLUGIN_NAME = "XdsDsubEBP";

	@Override
	protected XdsDsubEBP createPlugin(EhrSessionBase session) throws Exception {
		return new XdsDsubEBP(session);
	}

	@Override
	public void initCOB() {
		XdsDsubEBPCfg.init();
	}
}
