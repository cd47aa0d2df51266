/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.handler.stack;

import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;

/**
 * The steps of a receiving handler stack.
 */
public class SoapReceivingHandlerStack {

	/**
	 * The response phase: after the request handlers, before the answer is sent.
	 */
	public static final String RSP = SusiHandlerImpl.STEP_RSP;

	public static final String FINALIZE = SusiHandlerImpl.STEP_FINALIZE;
}
