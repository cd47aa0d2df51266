package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the Queue area (prefix Queue): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoQueue extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	public static final SExceptionInfoQueue NOForwardType = new SExceptionInfoQueue("NOForward Type", "queue-1");
	public static final SExceptionInfoQueue NOTransactionFoundForOrder = new SExceptionInfoQueue("NOTransaction Found For Order", "queue-2");
	public static final SExceptionInfoQueue QueueCacheError = new SExceptionInfoQueue("Queue Cache Error", "queue-3");

	protected SExceptionInfoQueue(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.Queue, code);
	}
}
