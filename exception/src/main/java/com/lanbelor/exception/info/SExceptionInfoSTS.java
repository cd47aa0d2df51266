package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the STS area (prefix STS): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoSTS extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	public static final SExceptionInfoSTS GDAIndexClientIsNull = new SExceptionInfoSTS("GDAIndex Client Is Null", "sts-1");
	public static final SExceptionInfoSTS GDAIndexRspIsNull = new SExceptionInfoSTS("GDAIndex Rsp Is Null", "sts-2");
	public static final SExceptionInfoSTS HPDProcessingError = new SExceptionInfoSTS("HPDProcessing Error", "sts-3");
	public static final SExceptionInfoSTS UnableToProcessIssueGenericRSTViaSOAPClient = new SExceptionInfoSTS("Unable To Process Issue Generic RSTVia SOAPClient", "sts-4");

	protected SExceptionInfoSTS(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.STS, code);
	}
}
