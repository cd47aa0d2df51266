/*
 * Builds one ArchiveEBP per session and prepares its configuration class on request.
 */
package com.lanbelor.ehr.base.plugin.archive;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class ArchiveEBPCreator extends EhrBasePluginCreator {

    public static final String PLUGIN_NAME = "ArchiveEBP";
    
	public ArchiveEBPCreator() {
	}


	@Override
	public ArchiveEBP createPlugin(EhrSessionBase session)
														throws EhrException, 
														Exception
	{
		return new ArchiveEBP(session);
	}


	public void initCOB() {
		// Forces ArchiveEBPCfg's static setup, which registers its class definition and
		// AetEndpoints.
		ArchiveEBPCfg.init();
	}

}
