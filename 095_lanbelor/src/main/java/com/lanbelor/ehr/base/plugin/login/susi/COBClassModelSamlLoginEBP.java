package com.lanbelor.ehr.base.plugin.login.susi;

import com.lanbelor.susi.security.COBClassModelSecurity;

/**
 * The configuration classes of the log-in plugins: the security elements (key and trust stores) their
 * configurations hold.
 */
public class COBClassModelSamlLoginEBP {

	static {
		COBClassModelSecurity.init();
	}

	public static void init() {
		// load all defs above
	}
}
