/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core;

/**
 * Makes the object a transaction caches under a key, when the key is asked for the first time
 * (SusiTransactionData getCachedObject(key, handler)).
 */
public interface SusiCacheObjectHandler {

	Object getObject4Chache(String key) throws Exception;
}
