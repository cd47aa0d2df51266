/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.handler.stack;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;

/**
 * The steps of a transaction's handler chain.
 */
public class SusiHandlerStack {

	private static final String[] STEPS = {SusiHandlerImpl.STEP_EXECUTE, SusiHandlerImpl.STEP_RSP, SusiHandlerImpl.STEP_ERROR, SusiHandlerImpl.STEP_FINALIZE};

	/**
	 * The steps in the order they run.
	 */
	public java.util.List<SusiHandlerStep> steps() {
		java.util.List<SusiHandlerStep> steps = new java.util.ArrayList<SusiHandlerStep>();
		for (String s : STEPS) steps.add(new SusiHandlerStep(s));
		return steps;
	}

	/**
	 * The step of this name; an unknown name fails.
	 */
	public SusiHandlerStep stepForName(String name) throws SException {
		for (String s : STEPS) {
			if (s.equals(name)) return new SusiHandlerStep(s);
		}
		throw new SException(SExceptionInfo.UnableToGetHandlersForStep, "no handler step '" + name + "'", name);
	}
}
