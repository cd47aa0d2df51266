/*
 * Configures the DSUB management plugin. Its static block registers the class with COBClassModel
 * as DsubManagementGwtModuleEBP and initialises WSE. After the base class's code-system init,
 * afterInitCS reads the broker endpoint from the indexed element broker. The empty init exists so
 * that calling it loads the class and runs that static block.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;

/**
 * Configuration of the DSUB management plugin (element DsubManagementGwtModuleEBP): the DSUB broker whose
 * subscriptions and notifications it shows (WSE broker).
 */
public class DsubManagementGwtModuleEBPCfg extends EhrConfigBaseCS {

	private static final long serialVersionUID = 1L;

	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("DsubManagementGwtModuleEBP", DsubManagementGwtModuleEBPCfg.class,
				"The DSUB management plugin: the subscriptions and notifications of a DSUB broker");
		WSE.init();
	}

	private static final COBCfg<WSE> brokerCfg = new COBCfg<WSE>(new COBIteratorFilterIndexed("broker"), DsubManagementGwtModuleEBPCfg.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, true, "The DSUB broker");

	protected WSE broker;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// Runs after super.afterInitCS; until then getBroker returns null.
		broker = brokerCfg.value(this);
	}

	public WSE getBroker() {
		return broker;
	}
}
