/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.handler.stack;

/**
 * One step of a transaction's handler chain (EXECUTE, RSP, ERROR or FINALIZE).
 */
public class SusiHandlerStep {

	private final String name;

	public SusiHandlerStep(String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}

	public String getKey() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
