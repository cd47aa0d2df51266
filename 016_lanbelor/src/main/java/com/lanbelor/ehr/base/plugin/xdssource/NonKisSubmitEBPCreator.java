/*
 * Creates a NonKisSubmitEBP bound to a given session. initCOB triggers the configuration class's
 * static registration. PLUGIN_NAME, the plugin's simple class name, is the key the servlet uses to
 * fetch the plugin from the session.
 */
package com.lanbelor.ehr.base.plugin.xdssource;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * This PluginCreator creates the plugin NonKisSubmitEBP
 */
public class NonKisSubmitEBPCreator extends EhrBasePluginCreator
{
	/* 
	 * Class Level - Fields
	 */
	public static final String PLUGIN_NAME = NonKisSubmitEBP.class.getSimpleName();
	
	/*
	 * Code Section - Methods
	 */
	@Override
	public NonKisSubmitEBP createPlugin( EhrSessionBase session )
	throws EhrException, Exception 
	{
		return new NonKisSubmitEBP(session);
	}

	@Override
	public void initCOB()
	{
		NonKisSubmitEBPCfg.init();
	}

}
