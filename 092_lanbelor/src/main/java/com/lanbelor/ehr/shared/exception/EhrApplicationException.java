package com.lanbelor.ehr.shared.exception;

/***
 * An EhrException of the application itself (its state, licence or cluster), not of one plugin call.
 */
public class EhrApplicationException extends EhrException
{
	/***
	 * EHR serial version UID.
	 */
	private static final long serialVersionUID = -1427906371652740518L;

	public EhrApplicationException() {
	}

	public EhrApplicationException(EhrExceptionCode exceptionCode, String message) {
		super(exceptionCode, message);
	}
}
