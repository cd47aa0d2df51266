/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/**
 * A susi element made in code (for example a holder of cached objects); it applies to every
 * transaction.
 */
public abstract class SusiObjectImpl extends CP implements SusiObject {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean filterData(SusiTransactionData data, STL stl) throws CodeSystemException {
		return true;
	}
}
