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
	private SusiHandler actHandler = null;
	private SusiTransaction transaction = null;
	private final List<ManualHandlerExecutionCallBack<?>> additionalCallBacks = new ArrayList<ManualHandlerExecutionCallBack<?>>();
	private final List<String> additionalCallBackSteps = new ArrayList<String>();

	public SusiTransactionInstanceImpl(STL stl, D data) {
		this.stl = stl;
		this.data = data;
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

	@Override
	public SusiTransaction transaction() {
		return transaction;
	}

	public void transaction(SusiTransaction transaction) {
		this.transaction = transaction;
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
