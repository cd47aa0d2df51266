package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the Hl7V3Server area (prefix Hl7V3Server): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoHl7V3Server extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	public static final SExceptionInfoHl7V3Server PatientIdNotFound = new SExceptionInfoHl7V3Server("Patient Id Not Found", "hl7v3server-1");
	public static final SExceptionInfoHl7V3Server ProcessingFailed = new SExceptionInfoHl7V3Server("Processing Failed", "hl7v3server-2");
	public static final SExceptionInfoHl7V3Server UnexpectedError = new SExceptionInfoHl7V3Server("Unexpected Error", "hl7v3server-3");

	protected SExceptionInfoHl7V3Server(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.Hl7V3Server, code);
	}
}
