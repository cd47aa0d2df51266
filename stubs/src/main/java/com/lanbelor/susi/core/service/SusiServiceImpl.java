/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.susi.core.service.handler.callback.ManualHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;

/**
 * Runs each transaction through the handler chain (a handler with filters only when one of them
 * accepts the transaction): the EXECUTE handlers in their order until one answers other than
 * CONTINUE; when all continued without exception, the RSP (response phase) handlers and callbacks; on STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE or an exception the ERROR
 * handlers (when none answers ERROR_HANDLING_DONE and there are exceptions the service builds the error answer itself); then,
 * unless STOP_TRANSACTION was answered, the FINALIZE handlers. The handlers are the service's
 * children, followed by those of the configured transaction the instance runs for.
 */
public abstract class SusiServiceImpl extends SusiBaseServiceImpl implements SusiService {

	private static final long serialVersionUID = 1L;

	protected void executeTransaction(SusiTransactionInstanceImpl<?> trans) {
		if (executeUntilFinalize(trans)) executeFinalize(trans);
	}

	/**
	 * Runs the chain up to its FINALIZE step; false when the transaction was stopped (STOP_TRANSACTION)
	 * and FINALIZE must not run.
	 */
	public boolean executeUntilFinalize(SusiTransactionInstanceImpl<?> trans) {
		if (trans.transaction() == null) {
			// the service's (first) configured transaction
			for (COB c : getChilds()) if (c instanceof SusiTransaction) {
				trans.transaction((SusiTransaction) c);
				break;
			}
		}
		HandlerTerminationCondition cond = executeStep(trans, SusiHandlerImpl.STEP_EXECUTE);
		if (cond == HandlerTerminationCondition.CONTINUE && trans.exceptions().isEmpty()) forward(trans);
		if (cond == HandlerTerminationCondition.CONTINUE && trans.exceptions().isEmpty()) {
			// the response phase: its handlers, then the callbacks the handlers added for it
			trans.responsePhase(true);
			cond = executeStep(trans, SusiHandlerImpl.STEP_RSP);
			if (cond == HandlerTerminationCondition.CONTINUE) executeAdditionalCallBacks(trans, SusiHandlerImpl.STEP_RSP, false);
			trans.responsePhase(false);
		}
		if (cond == HandlerTerminationCondition.STOP_TRANSACTION) {
			executeAdditionalCallBacks(trans, SusiHandlerImpl.STEP_FINALIZE, true);
			return false;
		}
		if (cond == HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE || !trans.exceptions().isEmpty()) {
			// a handler that stops the transaction without an exception keeps the answer it set
			if (executeStep(trans, SusiHandlerImpl.STEP_ERROR) != HandlerTerminationCondition.ERROR_HANDLING_DONE && !trans.exceptions().isEmpty()) buildErrorAnswer(trans);
		}
		return true;
	}

	/**
	 * After the EXECUTE handlers: sends the request on where the transaction is to be forwarded (a
	 * failure is added to its exceptions); nothing for a service that forwards nothing.
	 */
	protected void forward(SusiTransactionInstanceImpl<?> trans) {
	}

	/**
	 * Runs the FINALIZE step of the chain.
	 */
	public void executeFinalize(SusiTransactionInstanceImpl<?> trans) {
		executeStep(trans, SusiHandlerImpl.STEP_FINALIZE);
		executeAdditionalCallBacks(trans, SusiHandlerImpl.STEP_FINALIZE, false);
	}

	/**
	 * Runs the callbacks the handlers added for this step (only those that must execute when onlyMustExecute).
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void executeAdditionalCallBacks(SusiTransactionInstanceImpl<?> trans, String step, boolean onlyMustExecute) {
		for (ManualHandlerExecutionCallBack cb : trans.additionalCallBacks(step)) {
			if (onlyMustExecute && !cb.isMustExecute()) continue;
			try {
				cb.execute(trans);
			} catch (Throwable t) {
				trans.stl().error("additional callback " + cb.getName() + " failed: " + t, t);
				trans.addException(t instanceof SException ? (SException) t : new SException(SExceptionInfo.UnexpectedError, String.valueOf(t), cb.getName(), t));
			}
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private HandlerTerminationCondition executeStep(SusiTransactionInstanceImpl<?> trans, String step) {
		java.util.List<COB> handlers = new java.util.ArrayList<COB>(getChilds());
		// the handlers of the transaction the instance runs for follow the service's own
		if (trans.transaction() instanceof COB && trans.transaction() != this) handlers.addAll(((COB) trans.transaction()).getChilds());
		for (COB c : handlers) {
			if (!(c instanceof SusiHandlerImpl) || !step.equals(((SusiHandlerImpl) c).handlerStackStep())) continue;
			SusiHandlerImpl h = (SusiHandlerImpl) c;
			if (!accepted(h, trans)) continue;
			trans.actHandlerExecuted(h);
			HandlerTerminationCondition cond;
			try {
				SusiHandlerExecutionCallBack cb = (SusiHandlerExecutionCallBack) h.getSingletonExecutionClass();
				cb.preExecute(trans);
				cond = cb.execute(trans);
			} catch (SException e) {
				trans.stl().error("handler " + h.buildCfgHierarchyInfo() + " failed: " + e.getMessage(), e);
				trans.exceptions().add(e);
				return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
			} catch (Throwable t) {
				trans.stl().error("handler " + h.buildCfgHierarchyInfo() + " failed: " + t, t);
				trans.exceptions().add(new SException(SExceptionInfo.UnexpectedError, String.valueOf(t), h.buildCfgHierarchyInfo(), t));
				return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
			}
			if (cond != null && cond != HandlerTerminationCondition.CONTINUE) return cond;
		}
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * Whether the handler runs for this transaction: it has no filter (SusiBaseInstanceFilter child),
	 * or one of its filters accepts the transaction; a filter that fails counts as not accepting.
	 */
	private boolean accepted(SusiHandlerImpl h, SusiTransactionInstanceImpl<?> trans) {
		boolean hasFilter = false;
		for (COB c : h.getChilds()) {
			if (!(c instanceof SusiBaseInstanceFilter)) continue;
			hasFilter = true;
			try {
				if (((SusiBaseInstanceFilter) c).filter(trans.data(), h, trans.stl())) return true;
			} catch (CodeSystemException e) {
				trans.stl().warn("filter " + c.buildCfgHierarchyInfo() + " failed: " + e.getMessage(), e);
			}
		}
		return !hasFilter;
	}

	/**
	 * Writes the answer for the transaction's exceptions when no error handler did: here the
	 * service's handleExceptions.
	 */
	protected void buildErrorAnswer(SusiTransactionInstanceImpl<?> trans) {
		try {
			if (handleExceptions(trans, false) == HandlerTerminationCondition.ERROR_HANDLING_DONE) trans.exceptionsHandled(true);
		} catch (SException e) {
			trans.stl().error("handling the exceptions failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Answers the transaction's exceptions (or partial exceptions); ERROR_HANDLING_DONE when it did.
	 */
	public HandlerTerminationCondition handleExceptions(com.lanbelor.susi.core.service.transaction.SusiTransactionInstance trans, boolean partialErrors) throws SException {
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * Runs the transaction instance through the handler chain.
	 */
	public void execute(SusiTransactionInstanceImpl<?> trans) {
		executeTransaction(trans);
	}

	/**
	 * The service's transactions that run on the handler stack (its active transaction children).
	 */
	public java.util.List<SusiTransaction> transactionsForStack(com.lanbelor.susi.core.service.handler.stack.HandlerStackRegistry.HandlerStack stack) {
		java.util.List<SusiTransaction> list = new java.util.ArrayList<SusiTransaction>();
		for (COB c : getChilds()) if (c instanceof SusiTransaction && c.getAttrValBool("active", true)) list.add((SusiTransaction) c);
		return list;
	}
}
