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
}
