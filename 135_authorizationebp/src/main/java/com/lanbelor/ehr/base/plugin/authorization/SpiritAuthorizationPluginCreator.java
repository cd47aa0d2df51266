/*
 * Builds one SpiritAuthorizationPlugin for each session it is handed.
 */
package com.lanbelor.ehr.base.plugin.authorization;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;

public class SpiritAuthorizationPluginCreator extends EhrBasePluginCreator
{
	/**
	 * The plugin's getPluginName returns this same constant.
	 */
	public static final String PLUGIN_NAME = "SpiritAuthorizationPlugin";

	@Override
	protected SpiritAuthorizationPlugin createPlugin(final EhrSessionBase session) throws Exception
	{
		return new SpiritAuthorizationPlugin(session);
	}
}
