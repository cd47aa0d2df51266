package com.lanbelor.cache;

import com.lanbelor.cache.entry.ObjectCacheEntry;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.translog.log.msg.STL;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache of a susi configuration: objects kept in memory under their keys.
 */
public class SusiBaseCacheProvider extends CP {

	private static final long serialVersionUID = 1L;

	private final transient Map<String, Object> entries = new ConcurrentHashMap<String, Object>();

	/**
	 * The object cached under the key, else null.
	 */
	public Object get(String key, STL stl) {
		Object o = entries.get(key);
		stl.trace("cache " + buildCfgHierarchyInfo() + " " + (o != null ? "hit" : "miss") + " for '" + key + "'");
		return o;
	}

	/**
	 * Caches the entry's object under its key (replacing one cached before).
	 */
	public void add(ObjectCacheEntry entry, STL stl) {
		entries.put(entry.key(), entry.value());
		stl.trace("cache " + buildCfgHierarchyInfo() + " added '" + entry.key() + "'");
	}

	/**
	 * Removes the object cached under the key.
	 */
	public void remove(String key, STL stl) {
		entries.remove(key);
		stl.trace("cache " + buildCfgHierarchyInfo() + " removed '" + key + "'");
	}

	/**
	 * Replaces the object cached under the key by what the function makes of it (null when none is
	 * cached); a null result removes it. The function runs at most once at a time for a key.
	 */
	public Object compute(String key, java.util.function.BiFunction<String, Object, Object> function, STL stl) {
		Object o = entries.compute(key, function);
		stl.trace("cache " + buildCfgHierarchyInfo() + " computed '" + key + "'");
		return o;
	}
}
