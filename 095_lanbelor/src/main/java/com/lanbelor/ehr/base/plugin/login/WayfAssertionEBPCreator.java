/*
 * Creates one WayfAssertionEBP per session. Through initCOB it loads WayfAssertionEBPCfg, so that
 * class's static block registers the configuration. PLUGIN_NAME is the simple class name
 * "WayfAssertionEBP".
 */
package com.lanbelor.ehr.base.plugin.login;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.log.msg.STL;

public class WayfAssertionEBPCreator extends EhrBasePluginCreator
{
	public static final String PLUGIN_NAME = WayfAssertionEBP.class.getSimpleName();

	@Override
	protected WayfAssertionEBP createPlugin(EhrSessionBase xAdtEhrSession) throws EhrException, Exception
	{
		return new WayfAssertionEBP(xAdtEhrSession);
	}

	@Override
	public void initCOB()
	{
		WayfAssertionEBPCfg.init();
	}

	@Override
	protected void notifyAppStarted(STL log) throws Exception
	{
	}

}
