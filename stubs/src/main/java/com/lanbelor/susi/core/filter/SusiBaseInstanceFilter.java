/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/**
 * A filter element below a handler: the handler runs for a transaction only when one of its filters
 * accepts the transaction's data.
 */
public abstract class SusiBaseInstanceFilter extends CP {

	private static final long serialVersionUID = 1L;

	public abstract boolean filter(SusiTransactionData data, SusiFilterObject filterObject, STL stl) throws CodeSystemException;
}
