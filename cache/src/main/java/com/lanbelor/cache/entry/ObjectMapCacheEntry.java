package com.lanbelor.cache.entry;

import java.util.Map;

/**
 * A map of values kept in a cache under its key.
 */
public class ObjectMapCacheEntry extends ObjectCacheEntry {

	public ObjectMapCacheEntry(String key, Map<String, Object> value) {
		super(key, value);
	}
}
