/*
 * Creates a new WayfHpdAssertionEBP for each session it is given. initCOB runs only
 * WayfHpdAssertionEBPCfg.init(), and PLUGIN_NAME is that plugin class's simple name.
 */
package com.lanbelor.ehr.base.plugin.login;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class WayfHpdAssertionEBPCreator extends EhrBasePluginCreator
{
	public static final String PLUGIN_NAME = WayfHpdAssertionEBP.class.getSimpleName();

	@Override
	protected WayfHpdAssertionEBP createPlugin(EhrSessionBase session) throws EhrException, Exception
	{
		return new WayfHpdAssertionEBP(session);
	}

	@Override
	public void initCOB()
	{
		WayfHpdAssertionEBPCfg.init();
	}
}
