/*
 * Declares the Soap area's error descriptors as shared constants, built at class load through one
 * protected constructor that supplies the ERROR level and the Soap prefix.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the Soap area (prefix Soap): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoSoap extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * There are eight entries, soap-1 to soap-8, numbered in the ASCII order of the field names;
	 * the next new one would be soap-9.
	 */
	public static final SExceptionInfoSoap HttpProcessingFailed = new SExceptionInfoSoap("Http Processing Failed", "soap-1");
	public static final SExceptionInfoSoap SoapActionNotSupported = new SExceptionInfoSoap("Soap Action Not Supported", "soap-2");
	public static final SExceptionInfoSoap SoapProcessingFailed = new SExceptionInfoSoap("Soap Processing Failed", "soap-3");
	public static final SExceptionInfoSoap SoapXSLTTransformationFailed = new SExceptionInfoSoap("Soap XSLTTransformation Failed", "soap-4");
	public static final SExceptionInfoSoap UnableToCreateSoapRsp = new SExceptionInfoSoap("Unable To Create Soap Rsp", "soap-5");
	public static final SExceptionInfoSoap UnableToProcessSoapRq = new SExceptionInfoSoap("Unable To Process Soap Rq", "soap-6");
	public static final SExceptionInfoSoap UnableToWriteToServletOutPutStream = new SExceptionInfoSoap("Unable To Write To Servlet Out Put Stream", "soap-7");
	public static final SExceptionInfoSoap WSEIsNull = new SExceptionInfoSoap("WSEIs Null", "soap-8");

	/**
	 * Text and code come from each constant, while level and prefix are the same for every Soap
	 * descriptor.
	 */
	protected SExceptionInfoSoap(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.Soap, code);
	}
}
