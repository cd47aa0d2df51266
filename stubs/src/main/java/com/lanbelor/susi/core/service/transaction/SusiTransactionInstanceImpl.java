/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.transaction;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.ManualHandlerExecutionCallBack;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

public class SusiTransactionInstanceImpl<D extends SusiTransactionData> implements SusiTransactionInstance {

	private final STL stl;
	private final D data;
	private final List<SException> exceptions = new ArrayList<SException>();
	private final List<SException> partialExceptions = new ArrayList<SException>();
	private boolean exceptionsHandled = false;
	private boolean partialExceptionsHandled = false;
	private boolean responsePhase = false;
	private SusiHandler actHandler = null;
	private final List<SusiHandler> executedHandlers = new ArrayList<SusiHandler>();
	private SusiTransaction transaction = null;
	private final List<ManualHandlerExecutionCallBack<?>> additionalCallBacks = new ArrayList<ManualHandlerExecutionCallBack<?>>();
	private final List<String> additionalCallBackSteps = new ArrayList<String>();

	private com.lanbelor.susi.core.service.SusiService service = null;

	public SusiTransactionInstanceImpl(STL stl, D data) {
		this.stl = stl;
		this.data = data;
	}

	/**
	 * The instance of a configured transaction, run by the service.
	 */
	@SuppressWarnings("unchecked")
	public SusiTransactionInstanceImpl(SusiTransactionData data, SusiTransaction transaction, STL stl, com.lanbelor.susi.core.service.SusiService service) {
		this(stl, (D) data);
		this.transaction = transaction;
		this.service = service;
	}

	/**
	 * The service that runs the transaction (null when made without one).
	 */
	public com.lanbelor.susi.core.service.SusiService service() {
		return service;
	}

	/** after execute(FINALIZE, true): whether the FINALIZE step is left for execute() (false: the transaction was stopped) */
	private Boolean finalizePending = null;

	/**
	 * Runs the transaction through its service's handler chain (after execute(FINALIZE, true): its
	 * FINALIZE step).
	 */
	@Override
	public void execute() {
		com.lanbelor.susi.core.service.SusiServiceImpl s = (com.lanbelor.susi.core.service.SusiServiceImpl) service();
		if (finalizePending != null) {
			if (finalizePending) s.executeFinalize(this);
			finalizePending = null;
		} else {
			s.execute(this);
		}
	}

	/**
	 * With beforeStep, runs the chain up to the FINALIZE step (the only step it stops before), which a
	 * later execute() runs; else the whole chain.
	 */
	@Override
	public void execute(com.lanbelor.susi.core.service.handler.stack.SusiHandlerStep step, boolean beforeStep) {
		if (!beforeStep) {
			execute();
			return;
		}
		if (!com.lanbelor.susi.core.service.handler.SusiHandlerImpl.STEP_FINALIZE.equals(step.name())) throw new IllegalArgumentException("the chain only stops before its FINALIZE step, not " + step);
		finalizePending = ((com.lanbelor.susi.core.service.SusiServiceImpl) service()).executeUntilFinalize(this);
	}

	@Override
	public STL stl() {
		return stl;
	}

	@Override
	public D data() {
		return data;
	}

	@Override
	public String location() {
		return actHandler != null ? actHandler.buildCfgHierarchyInfo() : null;
	}

	@Override
	public SusiHandler actHandlerExecuted() {
		return actHandler;
	}

	public void actHandlerExecuted(SusiHandler handler) {
		this.actHandler = handler;
		if (handler != null) executedHandlers.add(handler);
	}

	@Override
	public List<SException> exceptions() {
		return exceptions;
	}

	@Override
	public void addException(SException e) {
		exceptions.add(e);
	}

	@Override
	public List<SException> partialExceptions() {
		return partialExceptions;
	}

	@Override
	public void addPartialException(SException e) {
		partialExceptions.add(e);
	}

	@Override
	public boolean exceptionsHandled() {
		return exceptionsHandled;
	}

	public void exceptionsHandled(boolean handled) {
		this.exceptionsHandled = handled;
	}

	@Override
	public boolean partialExceptionsHandled() {
		return partialExceptionsHandled;
	}

	public void partialExceptionsHandled(boolean handled) {
		this.partialExceptionsHandled = handled;
	}

	@Override
	public boolean hasExceptions() {
		return !exceptions.isEmpty();
	}

	public boolean hasPartialExceptions() {
		return !partialExceptions().isEmpty();
	}

	/**
	 * The execution object of the handler (its "executionClass"), set up on first use.
	 */
	public com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack<?> loadHandlerClass(SusiHandler handler) throws SException {
		try {
			return (com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack<?>) handler.getSingletonExecutionClass();
		} catch (com.lanbelor.codesystem.exception.CodeSystemException e) {
			throw new SException(com.lanbelor.exception.info.SExceptionInfo.RequiredPreExecHandlerNotFound, handler.toString(), location(), e);
		}
	}

	/**
	 * Whether the response phase handlers (RSP step) run.
	 */
	public boolean isResponsePhase() {
		return responsePhase;
	}

	public void responsePhase(boolean responsePhase) {
		this.responsePhase = responsePhase;
	}

	@Override
	public SusiTransaction transaction() {
		return transaction;
	}

	public void transaction(SusiTransaction transaction) {
		this.transaction = transaction;
	}

	/**
	 * Adds a callback run at the given step of the handler chain.
	 */
	public void addAdditionalCallBack(ManualHandlerExecutionCallBack<?> callBack, com.lanbelor.susi.core.service.handler.stack.SusiHandlerStep step) {
		addAdditionalCallBack(callBack, step.name());
	}

	/**
	 * The execution object of the handler of this class (or a subclass) that ran last in this
	 * transaction, else null.
	 */
	@Override
	public Object executedHandler(Class<?> clazz) {
		for (int i = executedHandlers.size() - 1; i >= 0; i--) {
			try {
				Object o = executedHandlers.get(i).getSingletonExecutionClass();
				if (clazz.isInstance(o)) return o;
			} catch (com.lanbelor.codesystem.exception.CodeSystemException e) {
				stl.warn("unable to get the execution class of " + executedHandlers.get(i).buildCfgHierarchyInfo(), e);
			}
		}
		return null;
	}

	@Override
	public void addAdditionalCallBack(ManualHandlerExecutionCallBack<?> callBack, String step) {
		additionalCallBacks.add(callBack);
		additionalCallBackSteps.add(step);
	}

	/**
	 * The callbacks added for this step, in the order added.
	 */
	public List<ManualHandlerExecutionCallBack<?>> additionalCallBacks(String step) {
		List<ManualHandlerExecutionCallBack<?>> list = new ArrayList<ManualHandlerExecutionCallBack<?>>();
		for (int i = 0; i < additionalCallBacks.size(); i++)
			if (additionalCallBackSteps.get(i).equals(step)) list.add(additionalCallBacks.get(i));
		return list;
	}
}
