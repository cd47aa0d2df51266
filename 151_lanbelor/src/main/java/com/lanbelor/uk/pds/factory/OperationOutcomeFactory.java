package com.lanbelor.uk.pds.factory;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.uk.pds.fhir.dstu3.resources.FhirOperationOutcomeResource;

import org.hl7.fhir.dstu3.model.OperationOutcome;

/**
 * Builds the OperationOutcome answers of the PDS client, encoded as XML or JSON (as the client
 * accepts); each is also logged.
 */
public class OperationOutcomeFactory {

	private static final String SPINE_ERROR_CODES = "https://fhir.nhs.uk/STU3/CodeSystem/Spine-ErrorOrWarningCode-1";

	private final FhirContext ctx;
	private final boolean isXml;

	public OperationOutcomeFactory(FhirContext ctx, boolean isXml) {
		this.ctx = ctx;
		this.isXml = isXml;
	}

	/**
	 * A request that cannot be read (no body, wrong content type, unknown URL, unparsable resource).
	 */
	public String badRequest(String diagnostic, STL stl) {
		return encode(OperationOutcome.IssueSeverity.ERROR, OperationOutcome.IssueType.INVALID, diagnostic, stl);
	}

	/**
	 * A request without the values PDS needs.
	 */
	public String invalidRequestMessage(String diagnostic, STL stl) {
		return encode(OperationOutcome.IssueSeverity.ERROR, OperationOutcome.IssueType.REQUIRED, diagnostic, stl);
	}

	/**
	 * An HTTP method that is not allowed.
	 */
	public String invalidRequestType(String diagnostic, STL stl) {
		return encode(OperationOutcome.IssueSeverity.ERROR, OperationOutcome.IssueType.NOTSUPPORTED, diagnostic, stl);
	}

	/**
	 * No patient in PDS for the request.
	 */
	public String noPatient(String diagnostic, STL stl) {
		return encode(OperationOutcome.IssueSeverity.INFORMATION, OperationOutcome.IssueType.NOTFOUND, diagnostic, stl);
	}

	private String encode(OperationOutcome.IssueSeverity severity, OperationOutcome.IssueType type, String diagnostic, STL stl) {
		OperationOutcome oo = new OperationOutcome();
		oo.addIssue(FhirOperationOutcomeResource.getIssue(severity, type, type.toCode(), SPINE_ERROR_CODES, diagnostic));
		String encoded = (isXml ? ctx.newXmlParser() : ctx.newJsonParser()).encodeResourceToString(oo);
		stl.addContent(STLLevel.INFO, new STLContentString(encoded, "OperationOutcome"));
		return encoded;
	}
}
