/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.susi.core.filter.SusiCOBFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/**
 * A configured resource: its attributes and children come from the configuration; it is in use
 * while its "active" attribute is not false.
 */
public class SusiResourceImpl extends CP implements SusiResource {

	private static final long serialVersionUID = 1L;

	/**
	 * Finds the resource's configured elements.
	 */
	protected final transient SusiCOBFilter filter = new SusiCOBFilter(this);

	public SusiResourceImpl() {
	}

	/**
	 * A resource built in code, with this key.
	 */
	public SusiResourceImpl(String key) {
		setAttribute("key", key);
	}

	/**
	 * Finds the resource's configured elements.
	 */
	public SusiCOBFilter filter() {
		return new SusiCOBFilter(this);
	}

	/**
	 * The value of the child with this key, or the default when there is none.
	 */
	public String getCPText(String key, String defaultValue) {
		CodeObject cp = getCP(key);
		return cp != null && cp.getValue() != null ? cp.getValue() : defaultValue;
	}

	/**
	 * Whether the resource is in use (attribute "active", default true).
	 */
	public boolean active() throws CodeSystemException {
		return getAttrValBool("active", true);
	}

	/**
	 * An active resource applies to every transaction.
	 */
	@Override
	public boolean filterData(SusiTransactionData data, STL stl) throws CodeSystemException {
		return active();
	}
}
