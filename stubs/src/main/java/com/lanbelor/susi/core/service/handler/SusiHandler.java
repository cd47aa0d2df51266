/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.handler;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.susi.core.filter.SusiCOBFilter;

/**
 * The configuration of one handler of a service's chain.
 */
public interface SusiHandler extends CodeItem {

	/**
	 * The one execution object of this handler (its "executionClass"), created and set up on first use.
	 */
	Object getSingletonExecutionClass() throws CodeSystemException;

	/**
	 * The value of the handler's attribute; it must be set.
	 */
	String getAttrValNotNull(String name) throws CodeSystemException;

	/**
	 * The handler's configured element of that key, else null.
	 */
	<T extends com.lanbelor.codesystem.access.CodeObject> T getCP(String key);

	/**
	 * Finds the handler's configured elements (a configured element is a COB).
	 */
	default SusiCOBFilter filter() {
		return new SusiCOBFilter((COB) this);
	}

	/**
	 * The name of the handler's execution class (attribute "executionClass").
	 */
	String executionClass();
}
