/*
 * Declares the ETS error-info constants, twenty-three shared instances built once at class
 * initialisation with level ERROR, the ETS prefix and codes ets-1 to ets-23 in declaration order.
 * Each field name starts with ETS_ and each text with ETS, and callers pass a chosen field on; the
 * class has no methods of its own.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the ETS area (prefix ETS): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoETS extends SExceptionInfo {

	/**
	 * Fixed at 1L; changing it makes Java serialization reject instances written under the old
	 * value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Fields are in ASCII order of the part after ETS_, uppercase before lowercase, which puts
	 * ETS_ASICCONTAINERCLOSED before ETS_AlgorithmError; codes are numbered along this order, so a
	 * new entry takes ets-24 to stay unique.
	 */
	public static final SExceptionInfoETS ETS_ASICCONTAINERCLOSED = new SExceptionInfoETS("ETS ASICCONTAINERCLOSED", "ets-1");
	public static final SExceptionInfoETS ETS_ASICMISSINGSIGNATUR = new SExceptionInfoETS("ETS ASICMISSINGSIGNATUR", "ets-2");
	public static final SExceptionInfoETS ETS_AlgorithmError = new SExceptionInfoETS("ETS Algorithm Error", "ets-3");
	/**
	 * The thirteen CAdES entries, ets-4 to ets-16, are independent constants; nothing here groups
	 * them, so code that handles them together must compare against each one.
	 */
	public static final SExceptionInfoETS ETS_CAdESATSv3Error = new SExceptionInfoETS("ETS CAd ESATSv3 Error", "ets-4");
	public static final SExceptionInfoETS ETS_CAdESBCreationError = new SExceptionInfoETS("ETS CAd ESBCreation Error", "ets-5");
	public static final SExceptionInfoETS ETS_CAdESBValidationError = new SExceptionInfoETS("ETS CAd ESBValidation Error", "ets-6");
	public static final SExceptionInfoETS ETS_CAdESLTACreationError = new SExceptionInfoETS("ETS CAd ESLTACreation Error", "ets-7");
	public static final SExceptionInfoETS ETS_CAdESLTAMISSINGTS = new SExceptionInfoETS("ETS CAd ESLTAMISSINGTS", "ets-8");
	public static final SExceptionInfoETS ETS_CAdESLTASIGERROR = new SExceptionInfoETS("ETS CAd ESLTASIGERROR", "ets-9");
	public static final SExceptionInfoETS ETS_CAdESLTAValidationError = new SExceptionInfoETS("ETS CAd ESLTAValidation Error", "ets-10");
	public static final SExceptionInfoETS ETS_CAdESLTCreationError = new SExceptionInfoETS("ETS CAd ESLTCreation Error", "ets-11");
	public static final SExceptionInfoETS ETS_CAdESLTValidationError = new SExceptionInfoETS("ETS CAd ESLTValidation Error", "ets-12");
	public static final SExceptionInfoETS ETS_CAdESTCreationError = new SExceptionInfoETS("ETS CAd ESTCreation Error", "ets-13");
	public static final SExceptionInfoETS ETS_CAdESTMISSINGTS = new SExceptionInfoETS("ETS CAd ESTMISSINGTS", "ets-14");
	public static final SExceptionInfoETS ETS_CAdESTValidationError = new SExceptionInfoETS("ETS CAd ESTValidation Error", "ets-15");
	public static final SExceptionInfoETS ETS_CAdESValidationError = new SExceptionInfoETS("ETS CAd ESValidation Error", "ets-16");
	public static final SExceptionInfoETS ETS_CERTREVOKED = new SExceptionInfoETS("ETS CERTREVOKED", "ets-17");
	public static final SExceptionInfoETS ETS_CERTVALIDATIONFAILED = new SExceptionInfoETS("ETS CERTVALIDATIONFAILED", "ets-18");
	public static final SExceptionInfoETS ETS_CRLVALIDATIONFAILED = new SExceptionInfoETS("ETS CRLVALIDATIONFAILED", "ets-19");
	public static final SExceptionInfoETS ETS_INTERNALERROR = new SExceptionInfoETS("ETS INTERNALERROR", "ets-20");
	public static final SExceptionInfoETS ETS_KEYSTOREALIASERROR = new SExceptionInfoETS("ETS KEYSTOREALIASERROR", "ets-21");
	public static final SExceptionInfoETS ETS_SIGNERINFOERROR = new SExceptionInfoETS("ETS SIGNERINFOERROR", "ets-22");
	public static final SExceptionInfoETS ETS_WrongCMSContentType = new SExceptionInfoETS("ETS Wrong CMSContent Type", "ets-23");

	/**
	 * Level ERROR and the ETS prefix are fixed for every instance; only this package or subclasses
	 * can call it.
	 */
	protected SExceptionInfoETS(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.ETS, code);
	}
}
