/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.srv.transaction;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionImpl;
import com.lanbelor.translog.log.msg.STL;

/**
 * A configured transaction of an HL7 v2 service: its filters (SusiBaseInstanceFilter children) choose
 * the messages it runs, its handler children run them, in the instance it creates for each message.
 */
public class V2Transaction extends SusiTransactionImpl implements SusiFilterObject {

	private static final long serialVersionUID = 1L;

	public V2TransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL stl) throws SException {
		return new V2TransactionInstance(data, transaction, stl, service);
	}
}
