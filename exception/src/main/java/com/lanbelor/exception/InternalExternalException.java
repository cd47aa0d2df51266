package com.lanbelor.exception;

import com.lanbelor.exception.info.SExceptionInfoBase;

/**
 * An error with two faces: the internal exception (kept as the cause, its message logged) and the
 * error info returned to the caller outside, which this exception carries as its own info.
 */
public class InternalExternalException extends SException {

	private static final long serialVersionUID = 1L;

	public InternalExternalException(SException internal, SExceptionInfoBase external) {
		super(external, internal.getMessage(), internal);
	}
}
