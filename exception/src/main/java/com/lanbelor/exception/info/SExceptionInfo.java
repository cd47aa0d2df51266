/*
 * Defines the twenty SUSI error infos as constants, plus the constructors that the area classes,
 * such as SExceptionInfoA2R2Client, build on. Each constructor chain ends in SExceptionInfoBase,
 * which stores the fields and, when registration is asked for, records the info by its code so
 * exceptionInfoForCode can find it. The shorter constructors fill in the defaults: a server fault
 * that may be returned to the outside and is not protocol specific.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The general error infos (prefix SUSI) and the base of the area-specific ones. Without the flags an
 * info is a server fault that may be returned and is not protocol specific.
 */
public class SExceptionInfo extends SExceptionInfoBase {

	private static final long serialVersionUID = 1L;

	/**
	 * As static fields these are created and registered when the class is initialized, so until
	 * then exceptionInfoForCode does not know susi-1 to susi-20. Their ExternalReturnable YES
	 * makes SException.toExternalException return an exception of them unchanged instead of
	 * wrapping it in a default info.
	 */
	public static final SExceptionInfo EncodingException = new SExceptionInfo(STLLevel.ERROR, "Encoding Exception", ExceptionPrefix.SUSI, "susi-1");
	public static final SExceptionInfo ErrorHandlingDidNotHappen = new SExceptionInfo(STLLevel.ERROR, "Error Handling Did Not Happen", ExceptionPrefix.SUSI, "susi-2");
	public static final SExceptionInfo GenericProcessingException = new SExceptionInfo(STLLevel.ERROR, "Generic Processing Exception", ExceptionPrefix.SUSI, "susi-3");
	public static final SExceptionInfo HttpRequestFailed = new SExceptionInfo(STLLevel.ERROR, "Http Request Failed", ExceptionPrefix.SUSI, "susi-4");
	public static final SExceptionInfo MalformatedURLFormat = new SExceptionInfo(STLLevel.ERROR, "Malformated URLFormat", ExceptionPrefix.SUSI, "susi-5");
	public static final SExceptionInfo NoLocalCommunityConfigured = new SExceptionInfo(STLLevel.ERROR, "No Local Community Configured", ExceptionPrefix.SUSI, "susi-6");
	public static final SExceptionInfo NotSupportedOrActivated = new SExceptionInfo(STLLevel.ERROR, "Not Supported Or Activated", ExceptionPrefix.SUSI, "susi-7");
	public static final SExceptionInfo RequiredPreExecHandlerNotFound = new SExceptionInfo(STLLevel.ERROR, "Required Pre Exec Handler Not Found", ExceptionPrefix.SUSI, "susi-8");
	public static final SExceptionInfo TimeoutException = new SExceptionInfo(STLLevel.ERROR, "Timeout Exception", ExceptionPrefix.SUSI, "susi-9");
	public static final SExceptionInfo UnableToAccessConfigEntry = new SExceptionInfo(STLLevel.ERROR, "Unable To Access Config Entry", ExceptionPrefix.SUSI, "susi-10");
	public static final SExceptionInfo UnableToGetHandlersForStep = new SExceptionInfo(STLLevel.ERROR, "Unable To Get Handlers For Step", ExceptionPrefix.SUSI, "susi-11");
	public static final SExceptionInfo UnableToInitTransactionInstanze = new SExceptionInfo(STLLevel.ERROR, "Unable To Init Transaction Instanze", ExceptionPrefix.SUSI, "susi-12");
	public static final SExceptionInfo UnableToSetupClientSSLSocket = new SExceptionInfo(STLLevel.ERROR, "Unable To Setup Client SSLSocket", ExceptionPrefix.SUSI, "susi-13");
	public static final SExceptionInfo UnexpectedError = new SExceptionInfo(STLLevel.ERROR, "Unexpected Error", ExceptionPrefix.SUSI, "susi-14");
	public static final SExceptionInfo UnknownHostException = new SExceptionInfo(STLLevel.ERROR, "Unknown Host Exception", ExceptionPrefix.SUSI, "susi-15");
	public static final SExceptionInfo UnsupportedAction = new SExceptionInfo(STLLevel.ERROR, "Unsupported Action", ExceptionPrefix.SUSI, "susi-16");
	public static final SExceptionInfo ValidatedListMaxSizeExceeded = new SExceptionInfo(STLLevel.ERROR, "Validated List Max Size Exceeded", ExceptionPrefix.SUSI, "susi-17");
	public static final SExceptionInfo ValueUnknownToMappingResource = new SExceptionInfo(STLLevel.ERROR, "Value Unknown To Mapping Resource", ExceptionPrefix.SUSI, "susi-18");
	public static final SExceptionInfo WSEIsNull = new SExceptionInfo(STLLevel.ERROR, "WSEIs Null", ExceptionPrefix.SUSI, "susi-19");
	public static final SExceptionInfo WrongTransactionClassInstance = new SExceptionInfo(STLLevel.ERROR, "Wrong Transaction Class Instance", ExceptionPrefix.SUSI, "susi-20");

	/**
	 * An info made where the error happens, without prefix: not registered (not found by its code).
	 */
	public SExceptionInfo(STLLevel level, String text, String code) {
		// Although it takes no prefix, the info still gets SUSI along with the same defaults as
		// below; register false keeps such a locally made info out of the code registry, so it
		// cannot take over a code.
		this(level, text, ExceptionPrefix.SUSI, code, ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.NO, false);
	}

	public SExceptionInfo(STLLevel level, String text, ExceptionPrefix prefix, String code) {
		// This constructor registers the info, and the base stores it with putIfAbsent, so when
		// two infos share a code the one created first stays the one found.
		this(level, text, prefix, code, ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.NO);
	}

	public SExceptionInfo(STLLevel level, String text, ExceptionPrefix prefix, String code, ClientServerFault clientServer,
			ExternalReturnable externReturnable, ProtocolSpecificError protocolSpecificError) {
		this(level, text, prefix, code, clientServer, externReturnable, protocolSpecificError, true);
	}

	/**
	 * With register false the info is not found by its code (e.g. a copy with another text).
	 */
	public SExceptionInfo(STLLevel level, String text, ExceptionPrefix prefix, String code, ClientServerFault clientServer,
			ExternalReturnable externReturnable, ProtocolSpecificError protocolSpecificError, boolean register) {
		// A null code is never registered, whatever register says, and nothing in the base removes
		// or replaces a registered entry.
		super(level, text, prefix, code, clientServer, externReturnable, protocolSpecificError, register);
	}
}
