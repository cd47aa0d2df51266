/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.srv.service;

import ca.uhn.hl7v2.AcknowledgmentCode;
import ca.uhn.hl7v2.HL7Exception;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2Transaction;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.translog.log.msg.STL;

/**
 * An HL7 v2 service below a V2Server: the server hands it the messages its filters
 * (SusiBaseInstanceFilter children) accept. Each message runs as the first V2Transaction child whose
 * filters accept it, in the instance the transaction creates; its handlers are the service's and the
 * transaction's; a message that no transaction accepts is refused (when the service has transactions). For exceptions no error handler dealt with the answer is an application-error
 * acknowledgement (AE) carrying their messages.
 */
public class V2Service extends SusiServiceImpl implements SusiFilterObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts the child services, then loads the handlers of the service's transactions.
	 */
	@Override
	protected void serviceStart(STL stl) throws Throwable {
		super.serviceStart(stl);
		for (COB t : getChilds()) {
			if (!(t instanceof V2Transaction)) continue;
			for (COB h : t.getChilds()) if (h instanceof SusiHandlerImpl) ((SusiHandlerImpl) h).getSingletonExecutionClass();
		}
	}

	/**
	 * Whether the service's filters accept the message (a service without filters accepts all).
	 */
	public boolean accepts(V2TransactionData data, STL stl) {
		return accepted(this, data, stl);
	}

	/**
	 * Runs the message through the service's handler chain.
	 */
	public void executeV2Transaction(V2TransactionData data, STL stl) {
		V2TransactionInstance trans = null;
		boolean hasTransactions = false;
		try {
			for (COB c : getChilds()) {
				hasTransactions |= c instanceof V2Transaction;
				if (c instanceof V2Transaction && accepted(c, data, stl)) {
					trans = ((V2Transaction) c).createTransactionInstance(data, this, (V2Transaction) c, stl);
					break;
				}
			}
			if (trans == null && hasTransactions) throw new SException(SExceptionInfo.NotSupportedOrActivated, "message type " + data.rqMsgType() + " is not supported by " + buildCfgHierarchyInfo());
		} catch (SException e) {
			stl.error("unable to create the transaction of " + buildCfgHierarchyInfo(), e);
			trans = new V2TransactionInstance(stl, data);
			trans.addException(e);
			buildErrorAnswer(trans);
			return;
		}
		if (trans == null) trans = new V2TransactionInstance(data, null, stl, this);
		executeTransaction(trans);
	}

	private static boolean accepted(COB cob, V2TransactionData data, STL stl) {
		boolean hasFilter = false;
		for (COB c : cob.getChilds()) {
			if (!(c instanceof SusiBaseInstanceFilter)) continue;
			hasFilter = true;
			try {
				if (((SusiBaseInstanceFilter) c).filter(data, (SusiFilterObject) cob, stl)) return true;
			} catch (CodeSystemException e) {
				stl.warn("filter " + c.buildCfgHierarchyInfo() + " failed: " + e.getMessage(), e);
			}
		}
		return !hasFilter;
	}

	/**
	 * The exception info an internal exception is answered with when its details are not returned.
	 */
	public SExceptionInfoBase getDefaultExternalableException() {
		return SExceptionInfo.UnexpectedError;
	}

	@Override
	protected void buildErrorAnswer(SusiTransactionInstanceImpl<?> trans) {
		V2TransactionData data = (V2TransactionData) trans.data();
		StringBuilder sb = new StringBuilder();
		for (Throwable t : trans.exceptions()) sb.append(sb.length() > 0 ? "; " : "").append(t.getMessage());
		try {
			data.rspMsg(data.rqMsg().generateACK(AcknowledgmentCode.AE, new HL7Exception(sb.toString())));
		} catch (Exception e) {
			trans.stl().error("unable to build the error acknowledgement", e);
		}
	}
}
