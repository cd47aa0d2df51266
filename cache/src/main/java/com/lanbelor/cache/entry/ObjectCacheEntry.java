package com.lanbelor.cache.entry;

/**
 * One object kept in a cache under its key.
 */
public class ObjectCacheEntry {

	private final String key;
	private final Object value;

	public ObjectCacheEntry(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String key() {
		return key;
	}

	public Object value() {
		return value;
	}
}
