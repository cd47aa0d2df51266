/*
 * Factory the plugin framework uses to build an SmsEBP for a session. initCOB calls the empty
 * SmsEBPCfg.init() so that class loads and registers its configuration model.
 */
package com.lanbelor.ehr.base.plugin.sms;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class SmsEBPCreator extends EhrBasePluginCreator {

	public static final String PLUGIN_NAME = "SmsEBP";

	@Override
	protected SmsEBP createPlugin(EhrSessionBase session) throws EhrException, Exception {

		return new SmsEBP(session);
	}

	public void initCOB() {

		SmsEBPCfg.init();
	}

}
