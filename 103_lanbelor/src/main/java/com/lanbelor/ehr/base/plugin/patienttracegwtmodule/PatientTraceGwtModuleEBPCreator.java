/*
 * Factory the plugin framework calls: createPlugin builds one plugin per session, and initCOB
 * calls the configuration class's init so its static registration runs.
 */
package com.lanbelor.ehr.base.plugin.patienttracegwtmodule;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class PatientTraceGwtModuleEBPCreator extends EhrBasePluginCreator {
	
	/** name as seen in Access */
	public static final String PLUGIN_NAME = "PatientTraceGwtModuleEBP";

	@Override
	protected PatientTraceGwtModuleEBP createPlugin(EhrSessionBase session) throws EhrException, Exception {
		return new PatientTraceGwtModuleEBP(session);
	}

	@Override
	public void initCOB() {
		PatientTraceGwtModuleEBPCfg.init();
	}

}
