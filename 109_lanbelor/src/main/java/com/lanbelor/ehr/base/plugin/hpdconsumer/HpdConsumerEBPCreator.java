package com.lanbelor.ehr.base.plugin.hpdconsumer;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.susi.core.directory.Directory;

public class HpdConsumerEBPCreator extends EhrBasePluginCreator {

	/**
	 * Simple class name, so the value is "HpdConsumerEBP". HpdConsumerEBPCfg registers under this
	 * key too.
	 */
	public static final String PLUGIN_NAME = HpdConsumerEBP.class.getSimpleName();

	@Override
	protected HpdConsumerEBP createPlugin(EhrSessionBase session) throws EhrException, Exception {
		return new HpdConsumerEBP(session);
	}

	@Override
	public void initCOB() {
		// The plugin's configuration with its endpoints and directories.
		HpdConsumerEBPCfg.init();
		WSE.init();
		Directory.init();
	}

}
