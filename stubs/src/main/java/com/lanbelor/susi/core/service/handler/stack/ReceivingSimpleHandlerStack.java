/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.handler.stack;

import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;

/**
 * The steps of the simple receiving handler stack.
 */
public class ReceivingSimpleHandlerStack {

	/** the last step: it runs after the transaction's outcome is known */
	public static final SusiHandlerStep FINALIZE = new SusiHandlerStep(SusiHandlerImpl.STEP_FINALIZE);
}
