/*
 * Declares the HL7V2Server error-info constants, seven shared instances built at class
 * initialisation with level ERROR, the HL7V2Server prefix and codes hl7v2server-1 to hl7v2server-7
 * in declaration order.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the HL7V2Server area (prefix HL7V2Server): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoHL7V2Server extends SExceptionInfo {

	/**
	 * Fixed at 1L; changing it makes Java serialization reject instances written under the old
	 * value.
	 */
	private static final long serialVersionUID = 1L;

	public static final SExceptionInfoHL7V2Server Hl7MessageProcessingFailed = new SExceptionInfoHL7V2Server("Hl7 Message Processing Failed", "hl7v2server-1");
	public static final SExceptionInfoHL7V2Server MsgIDInResponseIsNull = new SExceptionInfoHL7V2Server("Msg IDIn Response Is Null", "hl7v2server-2");
	public static final SExceptionInfoHL7V2Server UnableToInitTransactionInstanze = new SExceptionInfoHL7V2Server("Unable To Init Transaction Instanze", "hl7v2server-3");
	public static final SExceptionInfoHL7V2Server UnableToReadMsgIDFromResponse = new SExceptionInfoHL7V2Server("Unable To Read Msg IDFrom Response", "hl7v2server-4");
	public static final SExceptionInfoHL7V2Server UnableToTranformV2Message = new SExceptionInfoHL7V2Server("Unable To Tranform V2 Message", "hl7v2server-5");
	public static final SExceptionInfoHL7V2Server UnableToWriteToOutputStream = new SExceptionInfoHL7V2Server("Unable To Write To Output Stream", "hl7v2server-6");
	/**
	 * Last code in use is hl7v2server-7; a new constant takes the next number to keep codes
	 * unique.
	 */
	public static final SExceptionInfoHL7V2Server WrongResponseMsgID = new SExceptionInfoHL7V2Server("Wrong Response Msg ID", "hl7v2server-7");

	/**
	 * Fixes level and prefix; callers within the package or subclasses supply only text and code.
	 */
	protected SExceptionInfoHL7V2Server(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.HL7V2Server, code);
	}
}
