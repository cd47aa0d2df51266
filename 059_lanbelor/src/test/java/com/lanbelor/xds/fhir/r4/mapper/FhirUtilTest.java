/*
 * Exercises FhirUtil's static helpers: picking bundle entries by resource type, building
 * OperationOutcome issues, and printing or normalizing codes. One bundle with mixed entries drives
 * all the type counts.
 */
package com.lanbelor.xds.fhir.r4.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.hl7.fhir.r4.model.Binary;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.ListResource;
import org.hl7.fhir.r4.model.OperationOutcome;
import org.junit.jupiter.api.Test;

class FhirUtilTest
{
	@Test
	void resourcesFromBundleIssuesAndPrintedCodings()
	{
		Bundle bundle = new Bundle();
		bundle.addEntry().setResource(XdsTestData.patient());
		bundle.addEntry().setResource(new DocumentReference());
		bundle.addEntry().setResource(new DocumentReference());
		bundle.addEntry().setResource(new ListResource());
		bundle.addEntry().setResource(new Binary());
		// An entry with no resource; the counts below show it is not counted as any type.
		bundle.addEntry();

		assertEquals(1, FhirUtil.getPatients(bundle).size());
		assertEquals(2, FhirUtil.getDocumentReferences(bundle).size());
		assertEquals(1, FhirUtil.getListResources(bundle).size());
		assertEquals(1, FhirUtil.getBinaries(bundle).size());
		// A null bundle gives an empty list rather than null.
		assertEquals(0, FhirUtil.getDocumentManifests(null).size());

		// With a null code the helper returns no issue at all, even though severity, type and
		// system are set.
		assertNull(FhirUtil.getIssue(OperationOutcome.IssueSeverity.ERROR, OperationOutcome.IssueType.INVALID, null, "urn:x", null));
		OperationOutcome.OperationOutcomeIssueComponent issue = FhirUtil.getIssue(OperationOutcome.IssueSeverity.ERROR,
				OperationOutcome.IssueType.REQUIRED, "XDSMissingDocument", "urn:ihe:iti:xds", "no document");
		assertEquals("XDSMissingDocument", issue.getDetails().getCodingFirstRep().getCode());
		assertEquals("urn:ihe:iti:xds", issue.getDetails().getCodingFirstRep().getSystem());
		assertEquals("no document", issue.getDiagnostics());

		// Format is code, system and display as key=value pairs joined by comma and space, ending
		// in a trailing space.
		assertEquals("code=N, system=urn:oid:2.16.840.1.113883.5.25, display=normal ",
				FhirUtil.printCodingValue(new Coding("urn:oid:2.16.840.1.113883.5.25", "N", "normal")));
		assertEquals("1.2.3", FhirUtil.normalizeURN("urn:oid:1.2.3"));
	}
}
