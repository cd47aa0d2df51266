/*
 * Holds the SOO area's error descriptors as public constants, each created once at class
 * initialization and reused by reference wherever that error is raised. All of them go through the
 * single protected constructor, which fixes the level to ERROR and the prefix to SOO, so only the
 * text and code vary.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the SOO area (prefix SOO): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoSOO extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes run from soo-1 to soo-12 in the ASCII order of the field names; keep the existing
	 * codes and give any new entry soo-13 onward.
	 */
	public static final SExceptionInfoSOO AlternateVisitNumberIsNull = new SExceptionInfoSOO("Alternate Visit Number Is Null", "soo-1");
	public static final SExceptionInfoSOO DB_ERROR = new SExceptionInfoSOO("DB ERROR", "soo-2");
	public static final SExceptionInfoSOO DomainsException = new SExceptionInfoSOO("Domains Exception", "soo-3");
	public static final SExceptionInfoSOO DonorAlternateVisitNumberIsNull = new SExceptionInfoSOO("Donor Alternate Visit Number Is Null", "soo-4");
	public static final SExceptionInfoSOO DonorPatientIdentifierIsNull = new SExceptionInfoSOO("Donor Patient Identifier Is Null", "soo-5");
	public static final SExceptionInfoSOO InternlServiceError = new SExceptionInfoSOO("Internl Service Error", "soo-6");
	public static final SExceptionInfoSOO NameSpaceException = new SExceptionInfoSOO("Name Space Exception", "soo-7");
	public static final SExceptionInfoSOO PatientIdentifierIsNull = new SExceptionInfoSOO("Patient Identifier Is Null", "soo-8");
	public static final SExceptionInfoSOO PidConversionException = new SExceptionInfoSOO("Pid Conversion Exception", "soo-9");
	public static final SExceptionInfoSOO SOOEventDateTimeIsNull = new SExceptionInfoSOO("SOOEvent Date Time Is Null", "soo-10");
	public static final SExceptionInfoSOO SOOHl7TSFormatException = new SExceptionInfoSOO("SOOHl7 TSFormat Exception", "soo-11");
	public static final SExceptionInfoSOO SOOValueValitationException = new SExceptionInfoSOO("SOOValue Valitation Exception", "soo-12");

	/**
	 * Adds ERROR and the SOO prefix to the given text and code, then hands all four to the
	 * superclass.
	 */
	protected SExceptionInfoSOO(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.SOO, code);
	}
}
