/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.handler.stack;

/**
 * The kinds of handler stacks a service runs transactions on.
 */
public class HandlerStackRegistry {

	public enum HandlerStack {
		/** The stack that runs received requests. */
		Execution
	}
}
