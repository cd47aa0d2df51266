/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.handler;

/**
 * What a handler tells the service after it ran: go on with the next handler, or stop the
 * transaction (and run the finalize handlers, or the error and finalize handlers). An error handler
 * answers ERROR_HANDLING_DONE when it has built the error answer.
 */
public enum HandlerTerminationCondition {
	CONTINUE,
	STOP_TRANSACTION,
	STOP_TRANSACTION_EXCUTE_FINALIZE,
	STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE,
	ERROR_HANDLING_DONE
}
