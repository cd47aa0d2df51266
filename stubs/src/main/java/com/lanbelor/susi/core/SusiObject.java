/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/**
 * A configured susi element (resource, service, ...).
 */
public interface SusiObject extends CodeItem {

	/**
	 * Whether this element applies to the data of a transaction (null: outside a transaction).
	 */
	boolean filterData(SusiTransactionData data, STL stl) throws CodeSystemException;

	/**
	 * Finds the element's configured children.
	 */
	default com.lanbelor.susi.core.filter.SusiCOBFilter filter() {
		return new com.lanbelor.susi.core.filter.SusiCOBFilter((com.lanbelor.codesystem.model.COB) this);
	}

	/**
	 * The attribute's value; an exception when it is not there.
	 */
	String getAttrValNotNull(String name) throws CodeSystemException;

	/**
	 * The child with this key; an exception when it is not there.
	 */
	CodeItem getCINotNull(String key) throws CodeSystemException;

	/**
	 * The child element of the key; throws when there is none.
	 */
	<T extends com.lanbelor.codesystem.access.CodeObject> T getCPNotNull(String key) throws CodeSystemException;

	/**
	 * The object cached on this element under the key, null when there is none.
	 */
	default Object getCachedObject(String key) {
		synchronized (Cache.OBJECTS) {
			java.util.Map<String, Object> m = Cache.OBJECTS.get(this);
			return m != null ? m.get(key) : null;
		}
	}

	/**
	 * The object cached on this element under the key; when there is none, the handler makes it and
	 * it is cached.
	 */
	default Object getCachedObject(String key, SusiCacheObjectHandler handler) throws Exception {
		synchronized (Cache.OBJECTS) {
			java.util.Map<String, Object> m = Cache.OBJECTS.computeIfAbsent(this, k -> new java.util.HashMap<String, Object>());
			Object o = m.get(key);
			if (o == null) {
				o = handler.getObject4Chache(key);
				m.put(key, o);
			}
			return o;
		}
	}

	/**
	 * The objects cached on the elements (by identity).
	 */
	final class Cache {
		static final java.util.Map<SusiObject, java.util.Map<String, Object>> OBJECTS = new java.util.IdentityHashMap<SusiObject, java.util.Map<String, Object>>();

		private Cache() {
		}
	}
}
