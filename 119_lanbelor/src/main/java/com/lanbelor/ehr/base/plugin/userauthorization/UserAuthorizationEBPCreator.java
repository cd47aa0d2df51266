/*
 * Builds the user authorization plugin for an EHR session: createPlugin returns a new
 * UserAuthorizationEBP bound to the given session on every call, and PLUGIN_NAME holds the
 * plugin's name.
 */
package com.lanbelor.ehr.base.plugin.userauthorization;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;

public class UserAuthorizationEBPCreator extends EhrBasePluginCreator
{
	public static final String PLUGIN_NAME = "UserAuthorizationEBP";

	@Override
	protected UserAuthorizationEBP createPlugin(final EhrSessionBase session) throws Exception
	{
		return new UserAuthorizationEBP(session);
	}
}
