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
}
