/*
 * Defines the registration error descriptors used with SException, each an ERROR-level entry with
 * a text and a FHIR IssueType name as its code.
 */
package com.lanbelor.susi.registration.handler;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.translog.log.obj.STLLevel;

import org.hl7.fhir.dstu3.model.codesystems.IssueType;

public class SExceptionInfoRegistration extends SExceptionInfo {
	
	public SExceptionInfoRegistration(STLLevel level, String text, String code) {
		// Every descriptor built here gets the SUSI exception prefix.
		super(level, text, ExceptionPrefix.SUSI, code);
	}
	
	
	public static final SExceptionInfo MissingRequiredAttribute = new SExceptionInfoRegistration(
			STLLevel.ERROR,
			"Missing Required Attribute", IssueType.REQUIRED.name());
	
	
	/**
	 * Its code is IssueType.DUPLICATE.name(), that is "DUPLICATE"; the availability checks raise
	 * this one.
	 */
	public static final SExceptionInfo AttributeExistsAlready = new SExceptionInfoRegistration(
			STLLevel.ERROR,
			"Attribute Exists Already", IssueType.DUPLICATE.name());
	
	public static final SExceptionInfo AttributeNotSupported = new SExceptionInfoRegistration(
			STLLevel.ERROR,
			"Attribute Not Supported", IssueType.NOTSUPPORTED.name());
	
	public static final SExceptionInfo SemanticValidationFailed = new SExceptionInfoRegistration(
			STLLevel.ERROR,
			"Semantic Validation Failed", IssueType.INVALID.name());
	
}
