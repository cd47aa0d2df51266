package com.lanbelor.ehr.base.plugin.login.susi;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.valueset.model.impl.COBClassModelValueSet;

/**
 * The configuration classes of the log-in plugins: the security elements (key and trust stores), the
 * endpoints and the value sets (role mapping) their configurations hold.
 */
public class COBClassModelSamlLoginEBP {

	static {
		COBClassModelSecurity.init();
		WSE.init();
		COBClassModelValueSet.init();
	}

	public static void init() {
		// load all defs above
	}
}
