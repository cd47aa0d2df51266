/*
 * Declares the Hl7V2Adapters error-info constants, twenty-three shared instances created once at
 * class initialisation with level ERROR, the Hl7V2Adapters prefix and codes hl7v2adapters-1 to
 * hl7v2adapters-23 in declaration order. Several fields share name and text with constants of
 * other areas, but each is its own object with its own prefix and code, so callers must pick the
 * field of this class. There are no methods beyond the inherited ones.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the Hl7V2Adapters area (prefix Hl7V2Adapters): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoHl7V2Adapters extends SExceptionInfo {

	/**
	 * Fixed at 1L; changing it makes Java serialization reject instances written under the old
	 * value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Fields sit in ASCII order of name with codes numbered along it (NOValidCXPatID before
	 * NoAOKInsurant, as uppercase sorts first); a new constant takes hl7v2adapters-24 to keep
	 * codes unique.
	 */
	public static final SExceptionInfoHl7V2Adapters DifferingDomainsFound = new SExceptionInfoHl7V2Adapters("Differing Domains Found", "hl7v2adapters-1");
	public static final SExceptionInfoHl7V2Adapters DocumentStornoFailed = new SExceptionInfoHl7V2Adapters("Document Storno Failed", "hl7v2adapters-2");
	public static final SExceptionInfoHl7V2Adapters ErrorCreatingCdaWithIncludedFile = new SExceptionInfoHl7V2Adapters("Error Creating Cda With Included File", "hl7v2adapters-3");
	public static final SExceptionInfoHl7V2Adapters Hl7V2MessageNull = new SExceptionInfoHl7V2Adapters("Hl7 V2 Message Null", "hl7v2adapters-4");
	public static final SExceptionInfoHl7V2Adapters MultipleRepositoriesFound = new SExceptionInfoHl7V2Adapters("Multiple Repositories Found", "hl7v2adapters-5");
	/**
	 * Shares name and text with SExceptionInfoCDR.NOValidCXPatID, yet that one answers 400 through
	 * httpRspCode, while this class has no such mapping.
	 */
	public static final SExceptionInfoHl7V2Adapters NOValidCXPatID = new SExceptionInfoHl7V2Adapters("NOValid CXPat ID", "hl7v2adapters-6");
	public static final SExceptionInfoHl7V2Adapters NoAOKInsurant = new SExceptionInfoHl7V2Adapters("No AOKInsurant", "hl7v2adapters-7");
	public static final SExceptionInfoHl7V2Adapters NoDistinctValueFound = new SExceptionInfoHl7V2Adapters("No Distinct Value Found", "hl7v2adapters-8");
	public static final SExceptionInfoHl7V2Adapters NoLocalCommunityConfigured = new SExceptionInfoHl7V2Adapters("No Local Community Configured", "hl7v2adapters-9");
	public static final SExceptionInfoHl7V2Adapters NoParentDocumentIdAvailable = new SExceptionInfoHl7V2Adapters("No Parent Document Id Available", "hl7v2adapters-10");
	public static final SExceptionInfoHl7V2Adapters NoRepositoryForAdaptersConfigurede = new SExceptionInfoHl7V2Adapters("No Repository For Adapters Configurede", "hl7v2adapters-11");
	public static final SExceptionInfoHl7V2Adapters ParentDocumentNotFound = new SExceptionInfoHl7V2Adapters("Parent Document Not Found", "hl7v2adapters-12");
	public static final SExceptionInfoHl7V2Adapters PatientIdentifierDomainIsNull = new SExceptionInfoHl7V2Adapters("Patient Identifier Domain Is Null", "hl7v2adapters-13");
	/**
	 * Same name and text as the DtoTrs constant; the prefix and code, hl7v2adapters-14 against
	 * dtotrs-19, differ.
	 */
	public static final SExceptionInfoHl7V2Adapters PatientIdentifierIsNull = new SExceptionInfoHl7V2Adapters("Patient Identifier Is Null", "hl7v2adapters-14");
	public static final SExceptionInfoHl7V2Adapters PatientUpdateOrInsertFailed = new SExceptionInfoHl7V2Adapters("Patient Update Or Insert Failed", "hl7v2adapters-15");
	public static final SExceptionInfoHl7V2Adapters RoleUnknownToMappingResource = new SExceptionInfoHl7V2Adapters("Role Unknown To Mapping Resource", "hl7v2adapters-16");
	public static final SExceptionInfoHl7V2Adapters UnableToCreateAuthorMetadata = new SExceptionInfoHl7V2Adapters("Unable To Create Author Metadata", "hl7v2adapters-17");
	public static final SExceptionInfoHl7V2Adapters UnableToExtractFileFromMessage = new SExceptionInfoHl7V2Adapters("Unable To Extract File From Message", "hl7v2adapters-18");
	public static final SExceptionInfoHl7V2Adapters UnableToGetCodeItemFromCode = new SExceptionInfoHl7V2Adapters("Unable To Get Code Item From Code", "hl7v2adapters-19");
	public static final SExceptionInfoHl7V2Adapters UnableToResolveValue = new SExceptionInfoHl7V2Adapters("Unable To Resolve Value", "hl7v2adapters-20");
	/**
	 * Also declared in SExceptionInfoCDR, where it answers 500 through httpRspCode; here no status
	 * mapping exists.
	 */
	public static final SExceptionInfoHl7V2Adapters UnableToSerializeXML = new SExceptionInfoHl7V2Adapters("Unable To Serialize XML", "hl7v2adapters-21");
	/**
	 * Name and text are also used in the CDR and EHB classes; each is a separate object with its
	 * own prefix and code.
	 */
	public static final SExceptionInfoHl7V2Adapters UnexpectedError = new SExceptionInfoHl7V2Adapters("Unexpected Error", "hl7v2adapters-22");
	public static final SExceptionInfoHl7V2Adapters ValueIsNullOrEmpty = new SExceptionInfoHl7V2Adapters("Value Is Null Or Empty", "hl7v2adapters-23");

	/**
	 * Level ERROR and the Hl7V2Adapters prefix are fixed; only this package or subclasses can
	 * create further instances.
	 */
	protected SExceptionInfoHl7V2Adapters(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.Hl7V2Adapters, code);
	}
}
