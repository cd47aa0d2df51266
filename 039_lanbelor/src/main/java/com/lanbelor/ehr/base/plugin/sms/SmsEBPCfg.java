/*
 * Holds the SMS plugin's configuration and, once the code system has initialised it, a map of
 * SmsConfiguration entries read from the SmsConfigurations children. Loading the class registers
 * it with the class model and forces SmsConfiguration to register as well.
 */
package com.lanbelor.ehr.base.plugin.sms;

import com.lanbelor.codesystem.access.CobCfgIterator;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.sms.config.SmsConfiguration;

import java.util.Map;

public class SmsEBPCfg extends EhrConfigBaseCS {

	private static final long serialVersionUID = -2479744969718285395L;

	/**
	 * The body is empty, but calling it forces class initialization, which runs the static block
	 * below exactly once.
	 */
	public static void init() {
	}

	static {

		// init CS-Model
		COBClassModel.instance().addClassDef(SmsEBPCreator.PLUGIN_NAME, SmsEBPCfg.class, "TODO: Add description");

		// Init sub-classes
		SmsConfiguration.init();
	}

	private static CobCfgIterator<SmsConfiguration> smsConfigurationsCfg = new CobCfgIterator<SmsConfiguration>(
			new COBIteratorFilterClass(SmsConfiguration.class), SmsEBPCfg.class, SmsConfiguration.class, false,
			"SmsConfigurations");

	protected Map<String, SmsConfiguration> smsConfigurations = null;

	@Override
	public void afterInitCS() throws CodeSystemException {

		super.afterInitCS();

		// The map is filled only here, after super.afterInitCS(). Before that,
		// getSmsConfigurations returns null.
		smsConfigurations = ((IteratorCOB) smsConfigurationsCfg.value(this)).getKeyMap(false);
	}
	
	public Map<String, SmsConfiguration> getSmsConfigurations(){
		return smsConfigurations;
	}

}
