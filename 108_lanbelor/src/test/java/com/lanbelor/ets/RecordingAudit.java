package com.lanbelor.ets;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Audit handler of the tests: records the handler, the TSA serial number cached for the audit and
 * whether the transaction carried an exception.
 */
public class RecordingAudit extends SusiHandlerExecutionCallBack<SusiTransactionInstance> {

	static final List<String> EVENTS = new CopyOnWriteArrayList<String>();

	@Override
	public HandlerTerminationCondition execute(SusiTransactionInstance trans) throws SException {
		EVENTS.add(handler().getKey() + ":" + trans.data().getCachedObject("TSASerialNumber") + ":" + (trans.hasExceptions() ? "failed" : "ok"));
		return HandlerTerminationCondition.CONTINUE;
	}
}
