/*
 * Holds the Hl7V3Client area's error descriptors as public constants, each built once when the
 * class initializes and then shared wherever that error is raised. Every constant goes through the
 * one protected constructor, which adds the ERROR level and the Hl7V3Client prefix. Callers
 * therefore pick a ready constant and never supply a level or prefix themselves.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the Hl7V3Client area (prefix Hl7V3Client): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoHl7V3Client extends SExceptionInfo {

	/**
	 * Fixed serialization version that Java serialization compares when reading a stored instance;
	 * a stream with a different value is rejected.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Field names are in ASCII order (uppercase, then underscore, then lowercase), and codes count
	 * up in that order from hl7v3client-1 to hl7v3client-14. A new entry should take the next
	 * unused number, because renumbering would change the code already tied to an existing case.
	 */
	public static final SExceptionInfoHl7V3Client MultiplePatientsFoundInPIXUsingPDQ = new SExceptionInfoHl7V3Client("Multiple Patients Found In PIXUsing PDQ", "hl7v3client-1");
	public static final SExceptionInfoHl7V3Client NOInsertableIDFoundInPixForPatient = new SExceptionInfoHl7V3Client("NOInsertable IDFound In Pix For Patient", "hl7v3client-2");
	public static final SExceptionInfoHl7V3Client NOPdqV3ClientConfigured = new SExceptionInfoHl7V3Client("NOPdq V3 Client Configured", "hl7v3client-3");
	public static final SExceptionInfoHl7V3Client NOPixV3ClientConfigured = new SExceptionInfoHl7V3Client("NOPix V3 Client Configured", "hl7v3client-4");
	public static final SExceptionInfoHl7V3Client NO_BPK_GH_FOUND = new SExceptionInfoHl7V3Client("NO BPK GH FOUND", "hl7v3client-5");
	public static final SExceptionInfoHl7V3Client NoPixV3ClientConfiguredButPixQueryRequired = new SExceptionInfoHl7V3Client("No Pix V3 Client Configured But Pix Query Required", "hl7v3client-6");
	public static final SExceptionInfoHl7V3Client PIXQueryResponseIsNull = new SExceptionInfoHl7V3Client("PIXQuery Response Is Null", "hl7v3client-7");
	public static final SExceptionInfoHl7V3Client PatientDoesNotExistsInPIX = new SExceptionInfoHl7V3Client("Patient Does Not Exists In PIX", "hl7v3client-8");
	public static final SExceptionInfoHl7V3Client PatientNotFoundInPIX = new SExceptionInfoHl7V3Client("Patient Not Found In PIX", "hl7v3client-9");
	public static final SExceptionInfoHl7V3Client PatientNotFoundInPIXUsingPDQ = new SExceptionInfoHl7V3Client("Patient Not Found In PIXUsing PDQ", "hl7v3client-10");
	public static final SExceptionInfoHl7V3Client PixQueryAcknowledgmentTypeCodeIsNotSuccesButNoAcknowledgementDetailFound = new SExceptionInfoHl7V3Client("Pix Query Acknowledgment Type Code Is Not Succes But No Acknowledgement Detail Found", "hl7v3client-11");
	public static final SExceptionInfoHl7V3Client PixQueryIDIsNull = new SExceptionInfoHl7V3Client("Pix Query IDIs Null", "hl7v3client-12");
	public static final SExceptionInfoHl7V3Client ReceivedThrowableFromPixCLientInResponse = new SExceptionInfoHl7V3Client("Received Throwable From Pix CLient In Response", "hl7v3client-13");
	public static final SExceptionInfoHl7V3Client ReturnDomainsInvalid = new SExceptionInfoHl7V3Client("Return Domains Invalid", "hl7v3client-14");

	/**
	 * Protected, so outside this package only subclasses can add descriptors; text and code are
	 * passed on unchanged.
	 */
	protected SExceptionInfoHl7V3Client(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.Hl7V3Client, code);
	}
}
