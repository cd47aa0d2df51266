/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.client;

/**
 * The answer of a PIX V3 feed (record added / revised, duplicates resolved): whether it succeeded
 * and, on failure, the cause.
 */
public class PixV3UpdateRsp {

	private final Throwable throwable;

	public PixV3UpdateRsp(Throwable throwable) {
		this.throwable = throwable;
	}

	public boolean isSuccess() {
		return throwable == null;
	}

	public Throwable getThrowable() {
		return throwable;
	}
}
