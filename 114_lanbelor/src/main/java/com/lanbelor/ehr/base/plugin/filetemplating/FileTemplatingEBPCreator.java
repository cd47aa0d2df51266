/*
 * Plugin factory that builds a FileTemplatingEBP bound to the given session, and loads the
 * plugin's configuration classes when initCOB is called.
 */
package com.lanbelor.ehr.base.plugin.filetemplating;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class FileTemplatingEBPCreator extends EhrBasePluginCreator
{
	/**
	 * Derived from the plugin class, so it is "FileTemplatingEBP".
	 */
	public static final String PLUGIN_NAME=FileTemplatingEBP.class.getSimpleName();
	
	@Override
	protected FileTemplatingEBP createPlugin(EhrSessionBase session) throws EhrException, Exception
	{
		return new FileTemplatingEBP(session);
	}
	
    public void initCOB()
    {
        FileTemplatingEBPCfg.init();
    }
}
