/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the transaction that runs the data of a request: the transactions whose filterData accepts
 * it.
 */
public class SusiInstanceDataFilter {

	/**
	 * The transaction that accepts the data: with stopMatch the first that does, else the only one
	 * (several fail); none fails when mandatory, else null.
	 */
	public SusiTransaction uniqueTransaction(List<SusiTransaction> transactions, SusiTransactionData data, STL stl, boolean mandatory, boolean stopMatch) throws SException, CodeSystemException {
		List<SusiTransaction> matches = new ArrayList<SusiTransaction>();
		for (SusiTransaction t : transactions) {
			if (((SusiObject) t).filterData(data, stl)) {
				matches.add(t);
				if (stopMatch) {
					break;
				}
			}
		}
		if (matches.size() > 1) {
			throw new SException(SExceptionInfo.UnexpectedError, matches.size() + " transactions match the data: " + matches.get(0).buildCfgHierarchyInfo() + ", " + matches.get(1).buildCfgHierarchyInfo(), "SusiInstanceDataFilter");
		}
		if (matches.isEmpty()) {
			if (mandatory) {
				throw new SException(SExceptionInfo.UnexpectedError, "no transaction matches the data", "SusiInstanceDataFilter");
			}
			return null;
		}
		return matches.get(0);
	}
}
