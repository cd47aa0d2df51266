/*
 * Builds a FormsEBP for a session, and in initCOB calls the init method of each config class so
 * that their static registration runs. PLUGIN_NAME is the simple name of the FormsEBP class.
 */
package com.lanbelor.ehr.base.plugin.forms;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.plugin.forms.data.FormConfiguration;
import com.lanbelor.ehr.base.plugin.forms.data.FormConfigurations;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class FormsEBPCreator extends EhrBasePluginCreator {

	public static final String PLUGIN_NAME = FormsEBP.class.getSimpleName();  
	
	@Override
	protected FormsEBP createPlugin(EhrSessionBase session) throws EhrException, Exception {
		return new FormsEBP (session);
	}
	
	/**
	 * Each init call only forces class loading, so their order matters only if one class's static
	 * setup depends on another's.
	 */
	public void initCOB() {
		FormsEBPCfg.init();
		FormConfigurations.init();
		FormConfiguration.init();
	}
	
}
