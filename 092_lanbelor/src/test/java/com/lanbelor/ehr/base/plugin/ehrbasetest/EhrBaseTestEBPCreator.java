/*
 * Builds one EhrBaseTestEBP for a given session; PLUGIN_NAME is the name that the plugin itself
 * reports from getPluginName.
 */
package com.lanbelor.ehr.base.plugin.ehrbasetest;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;

public class EhrBaseTestEBPCreator extends EhrBasePluginCreator {
	public static final String PLUGIN_NAME = "EhrBaseTestEBP";

	@Override
	protected EhrBaseTestEBP createPlugin(EhrSessionBase session) throws Exception {
		return new EhrBaseTestEBP(session);
	}
}
