/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.srv.transaction;

import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.translog.log.msg.STL;

/**
 * One HL7 v2 message as it runs through a V2 service's handler chain.
 */
public class V2TransactionInstance extends SusiTransactionInstanceImpl<V2TransactionData> {

	public V2TransactionInstance(STL stl, V2TransactionData data) {
		super(stl, data);
	}

	private SusiService service = null;

	/**
	 * The instance of a configured transaction of an HL7 v2 service (the data is the request's
	 * V2TransactionData).
	 */
	public V2TransactionInstance(SusiTransactionData data, SusiTransaction transaction, STL stl, SusiService service) {
		super(stl, (V2TransactionData) data);
		transaction(transaction);
		this.service = service;
	}

	/**
	 * The HL7 v2 service running the transaction (null when made without one).
	 */
	public SusiService service() {
		return service;
	}
}
