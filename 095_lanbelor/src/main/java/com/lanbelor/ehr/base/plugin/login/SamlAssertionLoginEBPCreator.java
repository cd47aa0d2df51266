/*
 * Creates a new SamlAssertionLoginEBP for each session it is given. initCOB runs the init methods
 * of COBClassModelSamlLoginEBP and SamlAssertionLoginEBPCfg, in that order.
 */
package com.lanbelor.ehr.base.plugin.login;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.plugin.login.susi.COBClassModelSamlLoginEBP;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class SamlAssertionLoginEBPCreator extends EhrBasePluginCreator
{
	/**
	 * The plugin class's simple name, taken from the class itself so it follows a rename.
	 */
	public static final String PLUGIN_NAME = SamlAssertionLoginEBP.class.getSimpleName();

	@Override
	protected SamlAssertionLoginEBP createPlugin(EhrSessionBase session) throws EhrException, Exception
	{
		return new SamlAssertionLoginEBP(session);
	}

	@Override
	public void initCOB()
	{
		COBClassModelSamlLoginEBP.init();
		SamlAssertionLoginEBPCfg.init();
	}
}
