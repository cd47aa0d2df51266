package com.lanbelor.ehr.base.susi;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.ehr.base.config.ClientEBP;
import com.lanbelor.ehr.base.config.EhrApplicationCfg;
import com.lanbelor.ehr.base.config.EhrDomains;
import com.lanbelor.ehr.base.config.MultiEBP;
import com.lanbelor.susi.core.COBClassModelSusi;

/**
 * Registers the configuration classes of the ehr base in the COBClassModel.
 */
public class COBClassModelEhrBase {

	static {
		COBClassModelSusi.init();
		COBClassModel.instance().addClassDef(EhrBaseService.class.getSimpleName(), EhrBaseService.class,
				"the ehr base service: application and plugin configuration");
		EhrApplicationCfg.init();
		MultiEBP.init();
		ClientEBP.init();
		EhrDomains.init();
		Communities.init();
	}

	/**
	 * Empty: calling it runs the static block above once.
	 */
	public static void init() {
	}
}
