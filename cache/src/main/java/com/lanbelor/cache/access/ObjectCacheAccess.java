package com.lanbelor.cache.access;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.translog.log.msg.STL;

/**
 * Access to the objects of a cache for one transaction (its log).
 */
public class ObjectCacheAccess {

	protected final STL stl;
	protected final SusiBaseCacheProvider cache;

	public ObjectCacheAccess(STL stl, SusiBaseCacheProvider cache) {
		this.stl = stl;
		this.cache = cache;
	}

	/**
	 * The object cached under the key, else null.
	 */
	public Object get(String key) {
		return cache.get(key, stl);
	}

	/**
	 * Caches the entry's object under its key.
	 */
	public void add(com.lanbelor.cache.entry.ObjectCacheEntry entry) {
		cache.add(entry, stl);
	}

	/**
	 * Removes the object cached under the key.
	 */
	public void remove(String key) {
		cache.remove(key, stl);
	}
}
