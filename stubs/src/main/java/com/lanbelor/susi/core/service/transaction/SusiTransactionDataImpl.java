/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.transaction;

import java.util.HashMap;
import java.util.Map;

public class SusiTransactionDataImpl implements SusiTransactionData {

	private final Map<String, Object> cachedObjects = new HashMap<String, Object>();

	@Override
	public void storeCachedObject(String key, Object value) {
		cachedObjects.put(key, value);
	}

	@Override
	public Object getCachedObject(String key) {
		return cachedObjects.get(key);
	}

	/**
	 * The objects the handlers cached on this transaction, by key.
	 */
	public Map<String, Object> cachedObjects() {
		return cachedObjects;
	}
}
