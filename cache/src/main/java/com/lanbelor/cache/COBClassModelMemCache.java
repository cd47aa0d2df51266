package com.lanbelor.cache;

import com.lanbelor.susi.core.COBClassModelSusi;

/**
 * The memory cache class model ("MemCache"); it builds on the susi core elements.
 */
public class COBClassModelMemCache {

	static {
		COBClassModelSusi.init();
		com.lanbelor.codesystem.define.COBClassModel.instance().addClassDef("MemCache", SusiBaseCacheProvider.class, "a cache kept in memory");
	}

	public static void init() {
		// load all defs above
	}
}
