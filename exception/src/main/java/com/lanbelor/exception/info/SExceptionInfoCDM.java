package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the CDM area (prefix CDM): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoCDM extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	public static final SExceptionInfoCDM NO_AUTHOR_IN_DOC_FOUND = new SExceptionInfoCDM("NO AUTHOR IN DOC FOUND", "cdm-1");
	public static final SExceptionInfoCDM NO_OID_IN_AUTHOR_FOUND = new SExceptionInfoCDM("NO OID IN AUTHOR FOUND", "cdm-2");
	public static final SExceptionInfoCDM XDSQ_ERROR = new SExceptionInfoCDM("XDSQ ERROR", "cdm-3");
	public static final SExceptionInfoCDM INVALID_ORDER = new SExceptionInfoCDM("INVALID ORDER", "cdm-4");

	protected SExceptionInfoCDM(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.CDM, code);
	}
}
