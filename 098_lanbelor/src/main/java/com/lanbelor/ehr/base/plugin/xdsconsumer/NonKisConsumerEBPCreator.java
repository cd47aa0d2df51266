/*
 * Factory that the plugin framework uses to build a NonKisConsumerEBP for a session; initCOB loads
 * the configuration class so that its static registration runs.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class NonKisConsumerEBPCreator extends EhrBasePluginCreator {
	public static final String PLUGIN_NAME = "NonKisConsumerEBP";

	@Override
	public NonKisConsumerEBP createPlugin(EhrSessionBase session) throws EhrException, Exception {
		return new NonKisConsumerEBP(session);
	}

	public void initCOB() {
		NonKisConsumerEBPCfg.init();
	}
}
