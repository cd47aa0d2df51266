package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the A2R2Client area (prefix A2R2Client): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoA2R2Client extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	public static final SExceptionInfoA2R2Client CN_BUILD_REQUEST = new SExceptionInfoA2R2Client("CN BUILD REQUEST", "a2r2client-1");
	public static final SExceptionInfoA2R2Client CN_PARSE_SOAP_RSP = new SExceptionInfoA2R2Client("CN PARSE SOAP RSP", "a2r2client-2");
	public static final SExceptionInfoA2R2Client CN_PROCESS_SOAP = new SExceptionInfoA2R2Client("CN PROCESS SOAP", "a2r2client-3");

	protected SExceptionInfoA2R2Client(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.A2R2Client, code);
	}
}
