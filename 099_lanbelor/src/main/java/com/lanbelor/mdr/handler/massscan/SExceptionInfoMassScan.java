/*
 * Catalogues the error descriptors for mass scan processing as shared static constants, each
 * pairing a fixed log level, a message text and a code with flags for fault side, external
 * returnability and protocol specificity. The constructor forwards everything to SExceptionInfo
 * and pins the prefix to ExceptionPrefix.MSC, so every descriptor here carries that prefix
 * alongside its own msc-N code. All twenty-nine constants use ERROR level,
 * ClientServerFault.SERVER and YES for both flags, and differ only in text and code. The instances
 * are created once at class initialisation, and the protected constructor keeps code outside this
 * package and its subclasses from creating more.
 */
package com.lanbelor.mdr.handler.massscan;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Subclass for specific {@link SException}s that can be thrown in this program.
 */
public class SExceptionInfoMassScan extends SExceptionInfo {
	
	/**
	 * The caller supplies every property except the exception prefix.
	 */
	protected SExceptionInfoMassScan(STLLevel logLvl, String infoText, String exCode, ClientServerFault clientServer,
			ExternalReturnable externReturnable, ProtocolSpecificError protSpecific) {
		// The prefix is fixed here rather than passed in, which is why no constant below names it.
		super(logLvl, infoText, ExceptionPrefix.MSC, exCode, clientServer, externReturnable, protSpecific);
	}
	
	/**
	 * Codes run from msc-1 to msc-29 in declaration order without gaps or repeats, so a new entry
	 * needs an unused code to stay distinguishable from the rest.
	 */
	public static final SExceptionInfoMassScan MSC_INTERNALERROR = new SExceptionInfoMassScan(STLLevel.ERROR, "Massscan internal error.", "msc-1", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	/**
	 * Deleting, creating, writing and moving a file each get their own code, msc-2 through msc-5,
	 * so a logged code tells which file operation failed.
	 */
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_DELETE_FILE = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to delete file.", "msc-2", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_CREATE_FILE = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to create file.", "msc-3", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_WRITE_FILE = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to write in file.", "msc-4", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_MOVE_FILE = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to move file.", "msc-5", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_READ_META_FILE = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to read meta file.", "msc-6", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_INITIALIZE_SUBMITTER = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to initialize order submitter.", "msc-7", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	/**
	 * Creating (msc-8) and finding (msc-9) a patient are separate codes from checking one (msc-18)
	 * and finding a local one (msc-22) further down.
	 */
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_CREATE_PATIENT = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to create patient.", "msc-8", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_FIND_PATIENT = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to find patient.", "msc-9", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	/**
	 * Reading a PDF's content (msc-10) and enriching its metadata (msc-11) fail with different
	 * codes.
	 */
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_READ_PDF_CONTENT = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to read PDF content", "msc-10", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_ENRICH_PDF_METADATA = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to enrich PDF metadata", "msc-11", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	/**
	 * Building an XDS submission (msc-12) and sending it (msc-13) fail with different codes, as do
	 * creating (msc-14) and sending (msc-15) an audit below.
	 */
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_CREATE_XDS_SUBMISSION = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to create XDS Submission", "msc-12", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_SUBMIT_DOCUMENT = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to send XDS Submission", "msc-13", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_CREATE_AUDIT = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to create audit", "msc-14", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_SEND_AUDIT = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to send audit", "msc-15", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	/**
	 * Creating a DICOM CMOVE (msc-16), performing it (msc-17) and a CMOVE reported as failed
	 * (msc-29) are three distinct codes.
	 */
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_CREATE_CMOVE = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to create DICOM CMOVE", "msc-16", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_PERFORM_CMOVE = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to perform DICOM CMOVE", "msc-17", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_CHECK_PATIENT = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to check Patient", "msc-18", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	/**
	 * The PDQ codes separate consumer creation (msc-19), the query call itself (msc-20), an empty
	 * query (msc-21) and a response whose patient does not match (msc-23).
	 */
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_CREATE_PDQ_CONSUMER = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to create PDQ Consumer", "msc-19", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_PERFORM_PDQ_QUERY = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to perform PDQ Query", "msc-20", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoMassScan MSC_EMPTY_PDQ_QUERY = new SExceptionInfoMassScan(STLLevel.ERROR, "Empty PDQ Query", "msc-21", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_FIND_LOCAL_PATIENT = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to find Local Patient", "msc-22", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoMassScan MSC_PDQ_RESPONSE_PATIENT_MISMATCH = new SExceptionInfoMassScan(STLLevel.ERROR, "PDQ Response Patient Mismatch", "msc-23", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	/**
	 * More than one matching patient is msc-24, the counterpart of the not-found codes msc-9 and
	 * msc-22.
	 */
	public static final SExceptionInfoMassScan MSC_MORE_THAN_ONE_PATIENT_FOUND = new SExceptionInfoMassScan(STLLevel.ERROR, "Multiple Patients Found", "msc-24", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	/**
	 * A KOS document lookup with no result is msc-25 and with several results msc-26; msc-27 is a
	 * separate failure to find the KOS object.
	 */
	public static final SExceptionInfoMassScan MSC_NO_KOS_DOCUMENT_FOUND = new SExceptionInfoMassScan(STLLevel.ERROR, "No KOS Document Found", "msc-25", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoMassScan MSC_MORE_THAN_ONE_KOS_DOCUMENT_FOUND = new SExceptionInfoMassScan(STLLevel.ERROR, "Multiple KOS Documents Found", "msc-26", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_FIND_KOS_OBJECT = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to find KOS Document", "msc-27", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	/**
	 * Opening the DICOM association has its own code, distinct from the CMOVE codes msc-16, msc-17
	 * and msc-29.
	 */
	public static final SExceptionInfoMassScan MSC_UNABLE_TO_OPEN_DICOM_ASSOCIATION = new SExceptionInfoMassScan(STLLevel.ERROR, "Unable to open DICOM Association", "msc-28", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	public static final SExceptionInfoMassScan MSC_DICOM_CMOVE_FAILED = new SExceptionInfoMassScan(STLLevel.ERROR, "DICOM CMOVE Failed", "msc-29", ClientServerFault.SERVER,  ExternalReturnable.YES, ProtocolSpecificError.YES);
	
}
