package com.lanbelor.ehr.base.plugin.xdm;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Plugin class creator
 * 
 */
public class XdmExportEBPCreator extends EhrBasePluginCreator {
    
	/**
	 * Name of Plugin
	 */
	public static final String PLUGIN_NAME = XdmExportEBP.class.getSimpleName();
	
	/**
	 * @param session
	 * @return
	 * @throws EhrException
	 * @throws Exception
	 */
	@Override
	protected XdmExportEBP createPlugin(EhrSessionBase session)
			throws EhrException, Exception {
		// Every call builds a fresh plugin for the given session, which also registers that
		// session's servlet executers.
		return new XdmExportEBP(session);
	}

	/**
	 * Method Through Which Code System Objects Get Initialized
	 */
	public void initCOB() {
		// The call forces XdmExportEBPCfg's static block to run, so its class definition is
		// registered before any configuration value is read.
		XdmExportEBPCfg.init();
	}
	
}
