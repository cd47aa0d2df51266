/*
 * Factory the plugin framework uses to build one EmailEBP per session; initCOB triggers the static
 * registration of the email configuration classes by loading EmailEBPCfg.
 */
package com.lanbelor.ehr.base.plugin.email;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The <code>&lt;CLASS&gt;</code> EmailEBPCreator.
 *
 */
public class EmailEBPCreator extends EhrBasePluginCreator {

	public static final String PLUGIN_NAME = "EmailEBP";

	@Override
	protected EmailEBP createPlugin(EhrSessionBase session) throws EhrException, Exception {
		// instantiate the plugin
		return new EmailEBP(session);
	}

	@Override
	public void initCOB() {
		EmailEBPCfg.init();
	}
}
