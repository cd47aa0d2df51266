/*
 * Creates one intercommunication plugin for each session and, through initCOB, makes sure its
 * configuration class is registered.
 */
package com.lanbelor.ehr.base.plugin.interCom;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;

/**
 * Builds the intercommunication plugin for a session.
 */
public class InterComEBPCreator extends EhrBasePluginCreator {

	public static final String PLUGIN_NAME = "InterComEBP";

	@Override
	protected InterComEBP createPlugin(EhrSessionBase session) throws Exception {
		return new InterComEBP(session);
	}

	@Override
	public void initCOB() {
		// Calls the empty init so that the class's static registration runs.
		InterComEBPCfg.init();
	}
}
