package com.lanbelor.ehr.base.plugin.reporting;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Creates the reporting plugin for a session, which reaches it by this name.
 */
public final class ReportingEBPCreator extends EhrBasePluginCreator
{
	public static final String PLUGIN_NAME = "ReportingEBP";

	@Override
	protected ReportingEBP createPlugin(EhrSessionBase session) throws EhrException, Exception
	{
		return new ReportingEBP(session);
	}

	/**
	 * Registers the configuration's classes (ReportingEBP, ReportTemplate).
	 */
	public void initCOB()
	{
		ReportingEBPCfg.init();
	}
}
