/*
 * Holds the CDR error-info constants and maps each of them to an HTTP status. Each constant is
 * created once during class initialisation with level ERROR, the CDR prefix and a code from cdr-1
 * to cdr-43 in declaration order. httpRspCode compares the receiving instance by reference against
 * these constants, so a caller holding one of them, for instance Conflict, gets its status with a
 * single call.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the CDR area (prefix CDR): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoCDR extends SExceptionInfo {

	/**
	 * Fixed at 1L so stored forms stay readable. Java deserialization builds a new object unless
	 * some readResolve in the class hierarchy hands back the constant, and such a copy matches
	 * none of the identity checks in httpRspCode.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Fields and codes both run in declaration order; a new constant takes cdr-44 and, until
	 * httpRspCode names it, answers 500.
	 */
	public static final SExceptionInfoCDR CDRProcessingFailed = new SExceptionInfoCDR("CDRProcessing Failed", "cdr-1");
	public static final SExceptionInfoCDR ConditionalAttributesQueryNotConfigured = new SExceptionInfoCDR("Conditional Attributes Query Not Configured", "cdr-2");
	public static final SExceptionInfoCDR ConditionalCreateNotSupported = new SExceptionInfoCDR("Conditional Create Not Supported", "cdr-3");
	public static final SExceptionInfoCDR ConditionalUpdateNotSupported = new SExceptionInfoCDR("Conditional Update Not Supported", "cdr-4");
	public static final SExceptionInfoCDR Conflict = new SExceptionInfoCDR("Conflict", "cdr-5");
	public static final SExceptionInfoCDR EncodingException = new SExceptionInfoCDR("Encoding Exception", "cdr-6");
	/**
	 * Distinct from the EHB constant with the same name and text: prefix, code and object identity
	 * all differ.
	 */
	public static final SExceptionInfoCDR GenericProcessingException = new SExceptionInfoCDR("Generic Processing Exception", "cdr-7");
	public static final SExceptionInfoCDR IDMissmatchResourceUrl = new SExceptionInfoCDR("IDMissmatch Resource Url", "cdr-8");
	public static final SExceptionInfoCDR IDMustBeNull = new SExceptionInfoCDR("IDMust Be Null", "cdr-9");
	public static final SExceptionInfoCDR IDMustNotBeNull = new SExceptionInfoCDR("IDMust Not Be Null", "cdr-10");
	public static final SExceptionInfoCDR IfMatchIsRequired = new SExceptionInfoCDR("If Match Is Required", "cdr-11");
	public static final SExceptionInfoCDR MandatoryAttributeMissing = new SExceptionInfoCDR("Mandatory Attribute Missing", "cdr-12");
	public static final SExceptionInfoCDR MandatoryQueryParameterMissing = new SExceptionInfoCDR("Mandatory Query Parameter Missing", "cdr-13");
	public static final SExceptionInfoCDR MandatoryValueToResolveIsNull = new SExceptionInfoCDR("Mandatory Value To Resolve Is Null", "cdr-14");
	public static final SExceptionInfoCDR MissingFHIRResourceType = new SExceptionInfoCDR("Missing FHIRResource Type", "cdr-15");
	public static final SExceptionInfoCDR MultiResultsForConditionalCreate = new SExceptionInfoCDR("Multi Results For Conditional Create", "cdr-16");
	public static final SExceptionInfoCDR MultiResultsForConditionalUpdate = new SExceptionInfoCDR("Multi Results For Conditional Update", "cdr-17");
	public static final SExceptionInfoCDR NORqMessageReceived = new SExceptionInfoCDR("NORq Message Received", "cdr-18");
	public static final SExceptionInfoCDR NOValidCXPatID = new SExceptionInfoCDR("NOValid CXPat ID", "cdr-19");
	public static final SExceptionInfoCDR NotImplemented = new SExceptionInfoCDR("Not Implemented", "cdr-20");
	public static final SExceptionInfoCDR ReferencedRersourceNotFound = new SExceptionInfoCDR("Referenced Rersource Not Found", "cdr-21");
	public static final SExceptionInfoCDR RequestedResourceNotFound = new SExceptionInfoCDR("Requested Resource Not Found", "cdr-22");
	public static final SExceptionInfoCDR ResourceTypeConflict = new SExceptionInfoCDR("Resource Type Conflict", "cdr-23");
	/**
	 * Reading JSON from an input stream maps to 400 in httpRspCode, while its writing counterpart
	 * on the next line falls through to 500.
	 */
	public static final SExceptionInfoCDR UnableTOCreateJSONObjectFromInputStream = new SExceptionInfoCDR("Unable TOCreate JSONObject From Input Stream", "cdr-24");
	public static final SExceptionInfoCDR UnableTOWriteJSONObjectToOutputStream = new SExceptionInfoCDR("Unable TOWrite JSONObject To Output Stream", "cdr-25");
	public static final SExceptionInfoCDR UnableTOreadJSONAttribute = new SExceptionInfoCDR("Unable TOread JSONAttribute", "cdr-26");
	public static final SExceptionInfoCDR UnableToAccessConfigEntry = new SExceptionInfoCDR("Unable To Access Config Entry", "cdr-27");
	public static final SExceptionInfoCDR UnableToAddChacheObject = new SExceptionInfoCDR("Unable To Add Chache Object", "cdr-28");
	public static final SExceptionInfoCDR UnableToConvertCDAToFHIR = new SExceptionInfoCDR("Unable To Convert CDATo FHIR", "cdr-29");
	public static final SExceptionInfoCDR UnableToCreateElasticQuery = new SExceptionInfoCDR("Unable To Create Elastic Query", "cdr-30");
	public static final SExceptionInfoCDR UnableToCreateFHIRBundle = new SExceptionInfoCDR("Unable To Create FHIRBundle", "cdr-31");
	public static final SExceptionInfoCDR UnableToCreateFile = new SExceptionInfoCDR("Unable To Create File", "cdr-32");
	public static final SExceptionInfoCDR UnableToCreateJsonObj = new SExceptionInfoCDR("Unable To Create Json Obj", "cdr-33");
	public static final SExceptionInfoCDR UnableToCreateResourceOperationSelector = new SExceptionInfoCDR("Unable To Create Resource Operation Selector", "cdr-34");
	public static final SExceptionInfoCDR UnableToCreateXmlFromAttach = new SExceptionInfoCDR("Unable To Create Xml From Attach", "cdr-35");
	public static final SExceptionInfoCDR UnableToSerializeXML = new SExceptionInfoCDR("Unable To Serialize XML", "cdr-36");
	public static final SExceptionInfoCDR UnableToSetJsonAttr = new SExceptionInfoCDR("Unable To Set Json Attr", "cdr-37");
	public static final SExceptionInfoCDR UnableToStoreRqBackup = new SExceptionInfoCDR("Unable To Store Rq Backup", "cdr-38");
	public static final SExceptionInfoCDR UnexpectedError = new SExceptionInfoCDR("Unexpected Error", "cdr-39");
	public static final SExceptionInfoCDR UnsupportedInteraction = new SExceptionInfoCDR("Unsupported Interaction", "cdr-40");
	public static final SExceptionInfoCDR UnsupportedOperation = new SExceptionInfoCDR("Unsupported Operation", "cdr-41");
	public static final SExceptionInfoCDR UnsupportedResource = new SExceptionInfoCDR("Unsupported Resource", "cdr-42");
	public static final SExceptionInfoCDR UnsupportedSearchParam = new SExceptionInfoCDR("Unsupported Search Param", "cdr-43");

	/**
	 * The HTTP status a CDR answers this error with: 400 for a request the CDR can not take as sent,
	 * 404 for a resource or resource type it does not have, 405 for an interaction or operation it
	 * does not offer, 409 for a version conflict, 412 for a condition matching several resources, 422
	 * for a conditional interaction it does not offer or a reference to a missing resource, 428 for a
	 * missing If-Match, 501 for what is not implemented, else 500.
	 */
	public int httpRspCode() {
		// Identity checks, not equals: an instance made through the protected constructor with the
		// same text and code as one of these constants is still a different object and lands on
		// 500. The groups share no constant, so the order of the checks changes no result;
		// thirteen constants answer 400 here.
		if (this == IDMissmatchResourceUrl || this == IDMustBeNull || this == IDMustNotBeNull || this == MandatoryAttributeMissing || this == MandatoryQueryParameterMissing
				|| this == MandatoryValueToResolveIsNull || this == MissingFHIRResourceType || this == NORqMessageReceived || this == NOValidCXPatID || this == ResourceTypeConflict
				|| this == UnableTOCreateJSONObjectFromInputStream || this == UnsupportedSearchParam || this == UnableToCreateResourceOperationSelector)
			return 400;
		// RequestedResourceNotFound.httpRspCode() fails the 400 test, matches here and returns
		// 404.
		if (this == RequestedResourceNotFound || this == UnsupportedResource) return 404;
		// UnsupportedInteraction and UnsupportedOperation give 405, while UnsupportedResource
		// gives 404 and UnsupportedSearchParam 400, so similarly named constants fall into
		// different groups.
		if (this == UnsupportedInteraction || this == UnsupportedOperation) return 405;
		if (this == Conflict) return 409;
		// Both Multi Results variants give 412; the Not Supported variants of the same conditional
		// interactions are checked on the next line and give 422.
		if (this == MultiResultsForConditionalCreate || this == MultiResultsForConditionalUpdate) return 412;
		if (this == ConditionalCreateNotSupported || this == ConditionalUpdateNotSupported || this == ConditionalAttributesQueryNotConfigured || this == ReferencedRersourceNotFound) return 422;
		if (this == IfMatchIsRequired) return 428;
		if (this == NotImplemented) return 501;
		// Fallback for the seventeen constants named in no branch, such as UnexpectedError,
		// EncodingException or UnableToCreateFHIRBundle, and for any CDR info that is not one of
		// the shared constants.
		return 500;
	}

	/**
	 * Every CDR info gets level ERROR and the CDR prefix; only text and code vary.
	 */
	protected SExceptionInfoCDR(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.CDR, code);
	}
}
