package com.lanbelor.ehr.base.plugin.xdsviewermodule;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Creates a new {@link XdsViewerModuleEBP} for a corresponding ehrBase Session
 *
 */
public class XdsViewerModuleEBPCreator extends EhrBasePluginCreator {

	/**
	 * Same name as returned by XdsViewerModuleEBP.getPluginName().
	 */
	public static final String PLUGIN_NAME = "XdsViewerModuleEBP";
	
	/**
	 * Creates a new {@link XdsViewerModuleEBP} for given {@link EhrSessionBase session}.
	 * 
	 * @param session
	 * @return {@link XdsViewerModuleEBP}
	 * @throws EhrException, Exception
	 */
	@Override
	protected XdsViewerModuleEBP createPlugin(EhrSessionBase session) throws EhrException, Exception {
		// Creates one plugin instance per session. Its constructor also registers the servlet
		// executer on that session.
		return new XdsViewerModuleEBP(session);
	}

	@Override
	public void initCOB() {
		XdsViewerModuleEBPCfg.init();
	}
}
