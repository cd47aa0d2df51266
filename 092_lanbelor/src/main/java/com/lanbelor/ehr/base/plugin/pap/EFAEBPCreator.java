package com.lanbelor.ehr.base.plugin.pap;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Creates the EFA plugin for a session, which reaches it by this name.
 */
public final class EFAEBPCreator extends EhrBasePluginCreator
{
	public static final String PLUGIN_NAME = "EFAEBP";

	@Override
	protected EFAEBP createPlugin(EhrSessionBase session) throws EhrException, Exception
	{
		return new EFAEBP(session);
	}

	/**
	 * Registers the configuration's classes (EFAEBP, its DocumentSubmit).
	 */
	public void initCOB()
	{
		EFAEBPCfg.init();
	}
}
