package com.lanbelor.cache;

import com.lanbelor.susi.core.COBClassModelSusi;

/**
 * The base cache class model; it builds on the susi core elements.
 */
public class COBClassModelCache {

	static {
		COBClassModelSusi.init();
	}

	public static void init() {
		// load all defs above
	}
}
