package com.lanbelor.ehr.base.cache;

/**
 * Base of the entries of an EhrBasePluginCacheSimple: remembers when it was created, so the cache's
 * clearing thread removes it after the cache's maximum time.
 */
public class EhrBasePluginCacheSimpleEntry {

	private final long creationTimeMillis = System.currentTimeMillis();

	public long getCreationTimeMillis() {
		return creationTimeMillis;
	}
}
