/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.http;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionImpl;
import com.lanbelor.translog.log.msg.STL;

/**
 * A configured transaction of an HTTP service: its filters (SusiBaseInstanceFilter children) choose
 * the requests it runs, its handler children run them, in the instance it creates for each request.
 */
public class SusiHttpTransaction extends SusiTransactionImpl implements SusiFilterObject {

	private static final long serialVersionUID = 1L;

	public SusiHttpTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL stl) throws SException {
		return new SusiHttpTransactionInstance(data, transaction, stl, service);
	}
}
