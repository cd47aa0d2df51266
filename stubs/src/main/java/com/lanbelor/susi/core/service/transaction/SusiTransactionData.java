/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.transaction;

/**
 * The data of one transaction: the request, the answer being built, and objects the handlers pass on
 * to later handlers.
 */
public interface SusiTransactionData {

	void storeCachedObject(String key, Object value);

	Object getCachedObject(String key);

	/**
	 * The cached objects by key (the map itself).
	 */
	java.util.Map<String, Object> cachedObjects();

	/**
	 * The object cached under the key; when there is none, the handler makes it and it is cached.
	 */
	default Object getCachedObject(String key, com.lanbelor.susi.core.SusiCacheObjectHandler handler) throws Exception {
		Object o = getCachedObject(key);
		if (o == null) {
			o = handler.getObject4Chache(key);
			storeCachedObject(key, o);
		}
		return o;
	}
}
