/*
 * Provides the XDS area's 22 error descriptors as shared constants, plus a static helper, process,
 * which logs an exception at the level held by that exception's own descriptor. The constants are
 * built through the protected constructor, which sets level ERROR and the XDS prefix. process does
 * not rethrow, so the caller carries on after the log entry is written.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the XDS area (prefix XDS): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoXDS extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes xds-1 to xds-22 follow the ASCII order of the field names, which groups the IHE_
	 * entries together as xds-4 to xds-12; a new entry takes xds-23.
	 */
	public static final SExceptionInfoXDS CouldNotParseMetadata = new SExceptionInfoXDS("Could Not Parse Metadata", "xds-1");
	public static final SExceptionInfoXDS DeleteDocumentException = new SExceptionInfoXDS("Delete Document Exception", "xds-2");
	public static final SExceptionInfoXDS DocumentRetrieveDenied = new SExceptionInfoXDS("Document Retrieve Denied", "xds-3");
	public static final SExceptionInfoXDS IHE_XDSDocumentUniqueIdError = new SExceptionInfoXDS("IHE XDSDocument Unique Id Error", "xds-4");
	public static final SExceptionInfoXDS IHE_XDSMissingDocument = new SExceptionInfoXDS("IHE XDSMissing Document", "xds-5");
	public static final SExceptionInfoXDS IHE_XDSNonIdenticalHash = new SExceptionInfoXDS("IHE XDSNon Identical Hash", "xds-6");
	public static final SExceptionInfoXDS IHE_XDSNonIdenticalSize = new SExceptionInfoXDS("IHE XDSNon Identical Size", "xds-7");
	public static final SExceptionInfoXDS IHE_XDSPatientIdDoesNotMatch = new SExceptionInfoXDS("IHE XDSPatient Id Does Not Match", "xds-8");
	public static final SExceptionInfoXDS IHE_XDSRegistryMetadataError = new SExceptionInfoXDS("IHE XDSRegistry Metadata Error", "xds-9");
	public static final SExceptionInfoXDS IHE_XDSRepositoryMetadataError = new SExceptionInfoXDS("IHE XDSRepository Metadata Error", "xds-10");
	public static final SExceptionInfoXDS IHE_XDSUnknownPatientId = new SExceptionInfoXDS("IHE XDSUnknown Patient Id", "xds-11");
	public static final SExceptionInfoXDS IHE_XDSUnknownRepositoryId = new SExceptionInfoXDS("IHE XDSUnknown Repository Id", "xds-12");
	public static final SExceptionInfoXDS NoDocsToInvalidateFoundForSrcPidInReg = new SExceptionInfoXDS("No Docs To Invalidate Found For Src Pid In Reg", "xds-13");
	public static final SExceptionInfoXDS NoDocsToInvalidateFoundInReg = new SExceptionInfoXDS("No Docs To Invalidate Found In Reg", "xds-14");
	public static final SExceptionInfoXDS NoXdsRepositoryForLocalCommunity = new SExceptionInfoXDS("No Xds Repository For Local Community", "xds-15");
	public static final SExceptionInfoXDS ProvideAndRegisterException = new SExceptionInfoXDS("Provide And Register Exception", "xds-16");
	public static final SExceptionInfoXDS UnableToInitTransactionInstanze = new SExceptionInfoXDS("Unable To Init Transaction Instanze", "xds-17");
	public static final SExceptionInfoXDS UnableToReadMetadataAttribute = new SExceptionInfoXDS("Unable To Read Metadata Attribute", "xds-18");
	public static final SExceptionInfoXDS UnexpectedError = new SExceptionInfoXDS("Unexpected Error", "xds-19");
	public static final SExceptionInfoXDS UpdateDocumentException = new SExceptionInfoXDS("Update Document Exception", "xds-20");
	public static final SExceptionInfoXDS WSEIsNull = new SExceptionInfoXDS("WSEIs Null", "xds-21");
	public static final SExceptionInfoXDS XDSConsumerQueryFailed = new SExceptionInfoXDS("XDSConsumer Query Failed", "xds-22");

	/**
	 * Reports a condition that does not stop the work: the exception is logged at its info's level.
	 */
	public static void process(SException e, STL stl) {
		// The level comes from the exception's own descriptor, not from this class, so an
		// exception from another area is logged at whatever level its descriptor holds. A null e,
		// a null descriptor or a null stl ends in a NullPointerException.
		stl.log(e.getInfo().getLevel(), e.getMessage());
	}

	/**
	 * Declared after process but used by every constant above, each of which is built with level
	 * ERROR and the XDS prefix.
	 */
	protected SExceptionInfoXDS(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.XDS, code);
	}
}
