package com.lanbelor.ehr.base.plugin.xdw;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Creates the XDW plugin for a session, which reaches it by this name.
 */
public final class XdwEBPCreator extends EhrBasePluginCreator
{
	public static final String PLUGIN_NAME = "XdwEBP";

	@Override
	protected XdwEBP createPlugin(EhrSessionBase session) throws EhrException, Exception
	{
		return new XdwEBP(session);
	}

	/**
	 * Registers the configuration's classes (XdwEBP, its DocumentSubmit).
	 */
	public void initCOB()
	{
		XdwEBPCfg.init();
	}
}
