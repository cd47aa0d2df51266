/*
 * Defines the TSA area's descriptors as seven shared constants, each created through the protected
 * constructor with level ERROR and the TSA prefix.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the TSA area (prefix TSA): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoTSA extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes here use a colon, tsa:1 to tsa:7, where the other areas use a hyphen; any code that
	 * splits or matches codes on a fixed separator has to accept both forms.
	 */
	public static final SExceptionInfoTSA TSA_BADALG = new SExceptionInfoTSA("TSA BADALG", "tsa:1");
	public static final SExceptionInfoTSA TSA_CLIENT_AUDIT_FAILED = new SExceptionInfoTSA("TSA CLIENT AUDIT FAILED", "tsa:2");
	public static final SExceptionInfoTSA TSA_DB_ERROR = new SExceptionInfoTSA("TSA DB ERROR", "tsa:3");
	public static final SExceptionInfoTSA TSA_TIMESTAMPCREATIONFAILED = new SExceptionInfoTSA("TSA TIMESTAMPCREATIONFAILED", "tsa:4");
	public static final SExceptionInfoTSA TSA_VALIDATE_TSA_RESPONSE_FAILED = new SExceptionInfoTSA("TSA VALIDATE TSA RESPONSE FAILED", "tsa:5");
	public static final SExceptionInfoTSA TSA_VALIDATION_OF_ALREADYSTORED_FAILED = new SExceptionInfoTSA("TSA VALIDATION OF ALREADYSTORED FAILED", "tsa:6");
	public static final SExceptionInfoTSA TSA_VALIDATION_OF_RECREATED_ALREADYSTORED_FAILED = new SExceptionInfoTSA("TSA VALIDATION OF RECREATED ALREADYSTORED FAILED", "tsa:7");

	/**
	 * Adds the fixed level and prefix to each entry's text and code.
	 */
	protected SExceptionInfoTSA(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.TSA, code);
	}
}
