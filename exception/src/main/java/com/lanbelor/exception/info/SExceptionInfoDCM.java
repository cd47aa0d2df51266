/*
 * Declares the DCM error-info constants as shared instances created once at class initialisation,
 * each with level ERROR, the DCM prefix and a code from dcm-1 to dcm-19 in declaration order.
 * Callers pick a field and pass it on; the class has no methods of its own.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the DCM area (prefix DCM): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoDCM extends SExceptionInfo {

	/**
	 * Fixed at 1L; changing it makes Java serialization refuse data written with the old value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Codes are literal strings numbered in declaration order; a new constant keeps them unique by
	 * taking dcm-20, wherever it is placed.
	 */
	public static final SExceptionInfoDCM C_ECHO_ERROR = new SExceptionInfoDCM("C ECHO ERROR", "dcm-1");
	public static final SExceptionInfoDCM C_FIND_ERROR = new SExceptionInfoDCM("C FIND ERROR", "dcm-2");
	public static final SExceptionInfoDCM C_MOVE_ERROR = new SExceptionInfoDCM("C MOVE ERROR", "dcm-3");
	public static final SExceptionInfoDCM C_STORE_ERROR = new SExceptionInfoDCM("C STORE ERROR", "dcm-4");
	public static final SExceptionInfoDCM DCM_FWD_ERROR = new SExceptionInfoDCM("DCM FWD ERROR", "dcm-5");
	public static final SExceptionInfoDCM DCM_INFO_ERROR = new SExceptionInfoDCM("DCM INFO ERROR", "dcm-6");
	public static final SExceptionInfoDCM INFOFILE_DEL_HNL_ERROR = new SExceptionInfoDCM("INFOFILE DEL HNL ERROR", "dcm-7");
	public static final SExceptionInfoDCM KOS_CREATOR_ERROR = new SExceptionInfoDCM("KOS CREATOR ERROR", "dcm-8");
	public static final SExceptionInfoDCM KOS_CREATOR_FIND_RESULT_EMPTY = new SExceptionInfoDCM("KOS CREATOR FIND RESULT EMPTY", "dcm-9");
	public static final SExceptionInfoDCM KOS_CREATOR_MULTIPLE_KOS_FOUND = new SExceptionInfoDCM("KOS CREATOR MULTIPLE KOS FOUND", "dcm-10");
	/**
	 * Separate from the CDM constant XDSQ_ERROR: different class, prefix and code, so an identity
	 * check against one never matches the other.
	 */
	public static final SExceptionInfoDCM KOS_CREATOR_XDSQ_ERROR = new SExceptionInfoDCM("KOS CREATOR XDSQ ERROR", "dcm-11");
	public static final SExceptionInfoDCM KOS_CREATOR_XDSSUBMIT_ERROR = new SExceptionInfoDCM("KOS CREATOR XDSSUBMIT ERROR", "dcm-12");
	public static final SExceptionInfoDCM NOVALUE_FOR_TAG_PATIENTID = new SExceptionInfoDCM("NOVALUE FOR TAG PATIENTID", "dcm-13");
	public static final SExceptionInfoDCM NO_DOMAIN_FOR_AET_FOUND = new SExceptionInfoDCM("NO DOMAIN FOR AET FOUND", "dcm-14");
	public static final SExceptionInfoDCM N_ACTION_ERROR = new SExceptionInfoDCM("N ACTION ERROR", "dcm-15");
	public static final SExceptionInfoDCM N_EVENT_REPORT_ERROR = new SExceptionInfoDCM("N EVENT REPORT ERROR", "dcm-16");
	public static final SExceptionInfoDCM PAT_HAS_NO_XDSID = new SExceptionInfoDCM("PAT HAS NO XDSID", "dcm-17");
	public static final SExceptionInfoDCM PAT_NOT_FOUND_IN_PIX = new SExceptionInfoDCM("PAT NOT FOUND IN PIX", "dcm-18");
	public static final SExceptionInfoDCM UNHANDLED_TAG = new SExceptionInfoDCM("UNHANDLED TAG", "dcm-19");

	/**
	 * Protected: new DCM infos come only from this package or subclasses, and each gets level
	 * ERROR and the DCM prefix regardless of its text.
	 */
	protected SExceptionInfoDCM(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.DCM, code);
	}
}
