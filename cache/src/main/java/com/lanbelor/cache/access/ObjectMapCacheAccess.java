package com.lanbelor.cache.access;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.entry.ObjectMapCacheEntry;
import com.lanbelor.translog.log.msg.STL;

/**
 * Access to the value maps of a cache for one transaction (its log). An entry is only added when
 * the cache holds none under its key, so of several adds of one key the first stays.
 */
public class ObjectMapCacheAccess extends ObjectCacheAccess {

	public ObjectMapCacheAccess(STL stl, SusiBaseCacheProvider cache) {
		super(stl, cache);
	}

	/**
	 * The map cached under the key, else null.
	 */
	public Object get(String key) {
		return cache.get(key, stl);
	}

	/**
	 * Caches the entry unless an entry of its key is cached.
	 */
	public void add(ObjectMapCacheEntry entry) {
		synchronized (cache) {
			if (cache.get(entry.key(), stl) == null) cache.add(entry, stl);
		}
	}

	public void remove(String key) {
		cache.remove(key, stl);
	}

	/**
	 * The cache's key.
	 */
	public String cacheKey() {
		return cache.getKey();
	}
}
