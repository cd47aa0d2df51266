/*
 * Creates a UserProfileEBP for a session through createPlugin under the name "UserProfileEBP".
 * initCOB runs the configuration class's setup, which initialises SamlArtifactCache.
 */
package com.lanbelor.ehr.base.plugin.userprofile;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class UserProfileEBPCreator extends EhrBasePluginCreator {
	
	public static final String PLUGIN_NAME = "UserProfileEBP";

	@Override
	protected UserProfileEBP createPlugin(EhrSessionBase session) throws EhrException, Exception {
		return new UserProfileEBP(session);
	}
	
	public void initCOB() {
		UserProfileEBPCfg.init();
	}

}
