/*
 * Checks the XDS-to-FHIR handler end to end. Each test starts a FHIR server from XdsFhirHost.cdr()
 * and an XdsFhirHost configured with an XdsFHIRDocs element that points at that server. It then
 * posts ebXML requests built by XdsMetadata under an XDS action and inspects either the SOAP
 * response or the resources the server now holds. Every test registers a submission first, because
 * the query and the replacement both depend on the stored document.
 */
package com.lanbelor.cdr.transformation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.fhir.standin.FhirServerStandIn;

import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.hl7.fhir.dstu3.model.DocumentManifest;
import org.hl7.fhir.dstu3.model.DocumentReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The XDS to FHIR handler in the susi host: a register of a document becomes FHIR resources in the
 * CDR.
 */
public class XdsToFHIRHandlerTest {

	/**
	 * JUnit injects a temporary directory, and each XdsFhirHost is constructed on it.
	 */
	@TempDir
	Path dir;

	/**
	 * Ids of the submission set and its document. The assertions match FHIR ids and references
	 * against the part after the nine-character "urn:uuid:" prefix.
	 */
	static final String SUB = "urn:uuid:5e1b6a8e-0000-4000-8000-000000000001";
	static final String DOC = "urn:uuid:5e1b6a8e-0000-4000-8000-000000000002";

	/**
	 * Builds the registry objects of one register call: the submission set, one document entry
	 * described as "Arztbrief", and an association with its own id from SUB to DOC.
	 */
	static String submission() {
		return XdsMetadata.submissionSet(SUB, "1.2.40.0.34.99.7.1") + XdsMetadata.document(DOC, "1.2.40.0.34.99.7.2", "Arztbrief")
				+ XdsMetadata.hasMember("urn:uuid:5e1b6a8e-0000-4000-8000-000000000003", SUB, DOC);
	}

	@Test
	public void registerBecomesDocumentReferenceAndManifest() throws Exception {
		// Try-with-resources closes in reverse order, so the host stops before the FHIR server it
		// writes to.
		try (FhirServerStandIn cdr = XdsFhirHost.cdr(); XdsFhirHost host = new XdsFhirHost(dir, cdr.url(), "<XdsFHIRDocs key='docs'/>")) {
			HttpResponse<String> rsp = host.post("urn:ihe:iti:2007:RegisterDocumentSet-b", XdsMetadata.register(submission()));
			// The response body is the failure message, so a SOAP fault shows up in the test
			// report.
			assertEquals(200, rsp.statusCode(), rsp.body());
			assertTrue(rsp.body().contains("ResponseStatusType:Success"), rsp.body());

			// Exactly one DocumentReference must exist, so one register call creates no
			// duplicates.
			assertEquals(1, cdr.all("DocumentReference").size());
			DocumentReference doc = (DocumentReference) cdr.all("DocumentReference").get(0);
			assertEquals("Arztbrief", doc.getDescription());
			// The entry's unique id is expected in the master identifier with a urn:oid: prefix.
			assertEquals("urn:oid:1.2.40.0.34.99.7.2", doc.getMasterIdentifier().getValue());
			// Only the code of the first coding of the document type is pinned.
			assertEquals("11490-0", doc.getType().getCodingFirstRep().getCode());
			assertEquals(1, cdr.all("DocumentManifest").size());
			DocumentManifest sub = (DocumentManifest) cdr.all("DocumentManifest").get(0);
			// The submission set becomes a DocumentManifest whose description is "submission".
			assertEquals("submission", sub.getDescription());
			// DOC.substring(9) drops "urn:uuid:", so the manifest's content reference only has to
			// contain DOC's bare UUID.
			assertTrue(sub.getContent().stream().anyMatch(c -> c.getPReference().getReference().contains(DOC.substring(9))),
					"the manifest holds the document");
		}
	}

	@Test
	public void findDocumentsIsAnsweredFromFhir() throws Exception {
		try (FhirServerStandIn cdr = XdsFhirHost.cdr(); XdsFhirHost host = new XdsFhirHost(dir, cdr.url(), "<XdsFHIRDocs key='docs'/>")) {
			// The stored query is answered from the FHIR server, so the document has to be
			// registered first.
			assertEquals(200, host.post("urn:ihe:iti:2007:RegisterDocumentSet-b", XdsMetadata.register(submission())).statusCode());
			// Query parameters are passed as name/value pairs; a single value carries its own
			// single quotes and a list its parentheses.
			HttpResponse<String> rsp = host.post("urn:ihe:iti:2007:RegistryStoredQuery", XdsMetadata.storedQuery("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d",
					"$XDSDocumentEntryPatientId", "'" + XdsMetadata.PATIENT + "'", "$XDSDocumentEntryStatus", "('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved')"));
			assertEquals(200, rsp.statusCode(), rsp.body());
			assertTrue(rsp.body().contains("AdhocQueryResponse") && rsp.body().contains("ResponseStatusType:Success"), rsp.body());
			// The matching entry comes back as an ExtrinsicObject that carries DOC's id and its
			// unique id.
			assertTrue(rsp.body().contains("ExtrinsicObject") && rsp.body().contains(DOC), rsp.body());
			assertTrue(rsp.body().contains("1.2.40.0.34.99.7.2"), "the entry's unique id: " + rsp.body());

			// the service stop time narrows the query
			rsp = host.post("urn:ihe:iti:2007:RegistryStoredQuery", XdsMetadata.storedQuery("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d",
					"$XDSDocumentEntryPatientId", "'" + XdsMetadata.PATIENT + "'", "$XDSDocumentEntryStatus", "('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved')",
					"$XDSDocumentEntryServiceStopTimeTo", "20250302000000"));
			// With the extra upper bound on the stop time, the document must still match.
			assertTrue(rsp.body().contains("ExtrinsicObject") && rsp.body().contains(DOC), rsp.body());
		}
	}

	@Test
	public void replacementSupersedesTheFormerDocument() throws Exception {
		try (FhirServerStandIn cdr = XdsFhirHost.cdr(); XdsFhirHost host = new XdsFhirHost(dir, cdr.url(), "<XdsFHIRDocs key='docs'/>")) {
			// The first register stores DOC, which the second submission's RPLC association then
			// targets.
			assertEquals(200, host.post("urn:ihe:iti:2007:RegisterDocumentSet-b", XdsMetadata.register(submission())).statusCode());
			// New ids for the replacing submission set and document, distinct from the first
			// submission's ids.
			String sub2 = "urn:uuid:5e1b6a8e-0000-4000-8000-000000000011", doc2 = "urn:uuid:5e1b6a8e-0000-4000-8000-000000000012";
			// Same shape as submission(), plus an RPLC association with the new document as source
			// and DOC as target.
			String objects = XdsMetadata.submissionSet(sub2, "1.2.40.0.34.99.7.11") + XdsMetadata.document(doc2, "1.2.40.0.34.99.7.12", "Arztbrief neu")
					+ XdsMetadata.hasMember("urn:uuid:5e1b6a8e-0000-4000-8000-000000000013", sub2, doc2)
					+ "<rim:Association id='urn:uuid:5e1b6a8e-0000-4000-8000-000000000014' associationType='urn:ihe:iti:2007:AssociationType:RPLC' sourceObject='"
					+ doc2 + "' targetObject='" + DOC + "'/>";
			HttpResponse<String> rsp = host.post("urn:ihe:iti:2007:RegisterDocumentSet-b", XdsMetadata.register(objects));
			assertEquals(200, rsp.statusCode(), rsp.body());
			// Lookups use the bare UUID, so the handler must store each entry under its UUID as
			// the DocumentReference id.
			DocumentReference old = (DocumentReference) cdr.get("DocumentReference", DOC.substring(9));
			DocumentReference replacing = (DocumentReference) cdr.get("DocumentReference", doc2.substring(9));
			// The replaced entry becomes superseded and the new one current.
			assertEquals("superseded", old.getStatus().toCode());
			assertEquals("current", replacing.getStatus().toCode());
			// The new reference's first relatesTo carries the code replaces and points at the old
			// document's id.
			assertEquals("replaces", replacing.getRelatesToFirstRep().getCode().toCode());
			assertTrue(replacing.getRelatesToFirstRep().getTarget().getReference().contains(DOC.substring(9)));
		}
	}
}
