/*
 * Factory that builds one FitnessModuleEBP for a given session. initCOB calls
 * FitnessModuleEBPCfg.init() so the configuration class's static registrations run.
 */
package com.lanbelor.ehr.base.plugin.fitnessmodule;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class FitnessModuleEBPCreator extends EhrBasePluginCreator
{
	public static final String PLUGIN_NAME = "FitnessModuleEBP";

	@Override
	protected FitnessModuleEBP createPlugin(EhrSessionBase session) throws EhrException, Exception
	{
		return new FitnessModuleEBP(session);
	}

	@Override
	public void initCOB()
	{
		FitnessModuleEBPCfg.init();
	}
}
