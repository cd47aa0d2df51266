/*
 * Publishes one CDA document through an MxdeHost. It then checks that deprecating the entry
 * through UpdateHandler, or removing it through DeleteHandler, yields DELETE requests for the
 * resources that were produced. publish prepares the shared CDR and returns the Provenance whose
 * targets both tests compare against. The CDR and CachedBundleHandler.rplc are static, so each use
 * resets them.
 */
package com.lanbelor.mxde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.mxde.handler.CacheFHIRResource_SubmitHandler;
import com.lanbelor.mxde.handler.DeleteHandler;
import com.lanbelor.mxde.handler.SubmitHandler_CdaToFhir;
import com.lanbelor.mxde.handler.UpdateHandler;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.stream.Collectors;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.Provenance;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The update and delete handlers in the susi host: deprecating a published CDA document (XDS
 * availability status Deprecated, or Remove Documents) gives a DELETE bundle of its Provenance and the
 * resources the Provenance names, which the publishing handler sends to the CDR.
 */
public class UpdateDeleteHandlerTest {

	/**
	 * UID is the document's unique id and the key of its Provenance. DOC is its entry uuid.
	 */
	static final String UID = "1.2.40.0.34.99.111.1.1.4800";
	static final String DOC = "urn:uuid:e2";

	@TempDir
	Path dir;

	/**
	 * Publishes the discharge summary under UID and puts its DocumentReference in the MHD server
	 * (read by the entry's uuid and by its unique id).
	 */
	static Provenance publish(Path dir, CdrR4TestServer cdr) throws Exception {
		cdr.clear();
		try (MxdeHost host = new MxdeHost(dir, "<Handler key='cacheFhir' executionClass='" + CacheFHIRResource_SubmitHandler.class.getName()
				+ "' repositoryUid='1.2.3.4.5'/><Handler key='publishFhir' executionClass='" + SubmitHandler_CdaToFhir.class.getName() + "'/>")) {
			host.post(XdsSubmission.PNR, XdsSubmission.provideAndRegister("urn:uuid:e1", DOC, UID),
					Files.readAllBytes(Path.of("116_lanbelor/src/test/resources/cda/discharge-summary.xml")));
		}
		DocumentReference ref = new DocumentReference();
		ref.setId(UID);
		// One DocumentReference goes under both the entry uuid and the unique id, so lookups by
		// either find it. computeIfAbsent creates the map if publishing made none.
		cdr.store.computeIfAbsent("DocumentReference", k -> new LinkedHashMap<>()).put(DOC, ref);
		cdr.store.get("DocumentReference").put(UID, ref);
		// Null when publishing stored no Provenance.
		return (Provenance) cdr.get("Provenance", UID);
	}

	static Set<String> deleted(Bundle b) {
		// Fails on any entry that is not a DELETE. An empty bundle passes and gives an empty set.
		assertTrue(b.getEntry().stream().allMatch(e -> e.getRequest().getMethod() == Bundle.HTTPVerb.DELETE));
		return b.getEntry().stream().map(e -> e.getRequest().getUrl()).collect(Collectors.toSet());
	}

	@Test
	public void deprecatingTheEntryDeletesItsResources() throws Exception {
		CdrR4TestServer cdr = MxdeTestSupport.config();
		Provenance provenance = publish(dir, cdr);
		assertNotNull(provenance);
		try (XdsRegistryStandIn registry = new XdsRegistryStandIn(0)) {
			// DOC carries a CDA format code and urn:uuid:e3 a PDF one, for the non-CDA case below.
			registry.register(entry(DOC, "urn:hl7-at:CDA-R2") + entry("urn:uuid:e3", "urn:ihe:iti:xds-sd:pdf:2008"));
			// rplc is static, so it is cleared before each request whose bundle is checked.
			CachedBundleHandler.rplc = null;
			// The registry is known as WSE 'registry'. CachedBundleHandler follows UpdateHandler,
			// and the asserts read its rplc.
			try (MxdeHost host = new MxdeHost(dir, "<WSE key='registry' url='" + registry.url() + "'/><Handler key='update' executionClass='"
					+ UpdateHandler.class.getName() + "'/><Handler key='cached' executionClass='" + CachedBundleHandler.class.getName() + "'/>")) {
				host.post(XdsSubmission.UPDATE, XdsSubmission.updateAvailabilityStatus("urn:uuid:e9", DOC, "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"));
				// the entry is looked up with GetDocuments by its uuid
				assertEquals("urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4",
						((org.w3c.dom.Element) registry.requests.get(0).getElementsByTagNameNS("*", "AdhocQuery").item(0)).getAttribute("id"));
				assertNotNull(CachedBundleHandler.rplc, "the deprecation bundle");
				Set<String> urls = deleted(CachedBundleHandler.rplc);
				assertTrue(urls.contains("Provenance/" + UID), urls.toString());
				// Besides the Provenance itself, every target it names must be among the DELETE
				// URLs.
				provenance.getTarget().forEach(t -> assertTrue(urls.contains(t.getReference()), t.getReference()));

				// an entry that is no CDA document is left alone
				CachedBundleHandler.rplc = null;
				host.post(XdsSubmission.UPDATE, XdsSubmission.updateAvailabilityStatus("urn:uuid:e8", "urn:uuid:e3", "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"));
				assertNull(CachedBundleHandler.rplc);
			}
		}
	}

	private static String entry(String id, String formatCode) {
		return "<rim:ExtrinsicObject id='" + id + "' mimeType='text/xml'><rim:Classification classificationScheme='urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d' "
				+ "classifiedObject='" + id + "' nodeRepresentation='" + formatCode + "'/></rim:ExtrinsicObject>";
	}

	@Test
	public void removingTheDocumentDeletesItsResources() throws Exception {
		CdrR4TestServer cdr = MxdeTestSupport.config();
		Provenance provenance = publish(dir, cdr);
		try (MxdeHost host = new MxdeHost(dir, "<Handler key='delete' executionClass='" + DeleteHandler.class.getName() + "'/><Handler key='publishFhir' executionClass='"
				+ SubmitHandler_CdaToFhir.class.getName() + "'/>")) {
			// 1.2.3.4.5 is the repositoryUid the publishing cacheFhir handler was given.
			host.post(XdsSubmission.REMOVE, XdsSubmission.removeDocuments("1.2.3.4.5", UID));
			assertNull(cdr.get("Provenance", UID), "the provenance is deleted at the CDR");
			// Each reference is split at '/' into type and id. A reference without '/' throws
			// ArrayIndexOutOfBoundsException.
			provenance.getTarget().forEach(t -> assertNull(cdr.get(t.getReference().split("/")[0], t.getReference().split("/")[1]), t.getReference()));
		}
	}
}
