/*
 * Runs the mXDE submit handlers in an MxdeHost and checks what reaches the CDR, a bundle file, the
 * registry or a following handler. The CDR and the mXDE configuration exist once per JVM, so tests
 * clear the CDR first and reset any attribute they switch in finally. Each test uses its own
 * unique ids.
 */
package com.lanbelor.mxde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.mxde.handler.CacheFHIRResource_SubmitHandler;
import com.lanbelor.mxde.handler.SubmitHandler_CdaToFhir;
import com.lanbelor.mxde.handler.SubmitHandler_FhirToCda;
import com.lanbelor.xds.COBClassModelXDS;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import ca.uhn.fhir.context.FhirContext;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Composition;
import org.hl7.fhir.r4.model.Provenance;
import org.hl7.fhir.r4.model.Resource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The submit handlers in the susi host: a Provide and Register of a CDA document is mapped to a FHIR
 * R4 bundle (CacheFHIRResource_SubmitHandler) that is published to the CDR (SubmitHandler_CdaToFhir),
 * on a worker thread when asynchronous, the submission rolled back at the registry when the CDR fails;
 * a submitted FHIR bundle is mapped to CDA (SubmitHandler_FhirToCda).
 */
public class SubmitHandlerTest {

	@TempDir
	Path dir;

	/**
	 * publishAttributes goes verbatim into the publishFhir element, so it must be empty or start
	 * with a space. repositoryUid 1.2.3.4.5 matches the rollback test's XdsRepository.
	 */
	static String handlers(String publishAttributes) {
		return "<Handler key='cacheFhir' executionClass='" + CacheFHIRResource_SubmitHandler.class.getName() + "' repositoryUid='1.2.3.4.5'/>"
				+ "<Handler key='publishFhir' executionClass='" + SubmitHandler_CdaToFhir.class.getName() + "'" + publishAttributes + "/>";
	}

	static byte[] cda(String name) throws Exception {
		// The path is relative to the working directory, so the tests run from the folder holding
		// 116_lanbelor.
		return Files.readAllBytes(Path.of("116_lanbelor/src/test/resources/cda", name));
	}

	@Test
	public void submittedCdaIsPublishedToTheCdr() throws Exception {
		CdrR4TestServer cdr = MxdeTestSupport.config();
		// The CDR store outlives each test, so it is emptied before counting.
		cdr.clear();
		try (MxdeHost host = new MxdeHost(dir, handlers(""))) {
			HttpResponse<String> rsp = host.post(XdsSubmission.PNR, XdsSubmission.provideAndRegister("urn:uuid:a1", "urn:uuid:a2", "1.2.40.0.34.99.111.1.1.4711"),
					cda("discharge-summary.xml"));
			assertTrue(rsp.statusCode() < 300, rsp.body());
			assertEquals(1, cdr.all("Composition").size(), cdr.store.keySet().toString());
			Composition c = (Composition) cdr.all("Composition").get(0);
			assertEquals("Entlassungsbrief", c.getTitle());
			// The Provenance is keyed by the document's unique id, the third argument of
			// provideAndRegister, and must target the Composition as Composition/id.
			Provenance p = (Provenance) cdr.get("Provenance", "1.2.40.0.34.99.111.1.1.4711");
			assertNotNull(p, "the provenance under the document's unique id");
			assertTrue(p.getTarget().stream().anyMatch(t -> t.getReference().equals("Composition/" + c.getIdElement().getIdPart())));

			// a second document, written by a device
			host.post(XdsSubmission.PNR, XdsSubmission.provideAndRegister("urn:uuid:b1", "urn:uuid:b2", "1.2.40.0.34.99.111.2.1.1"), cda("lab-report.xml"));
			// The store is not cleared between the two posts, so the count grows to two.
			assertEquals(2, cdr.all("Composition").size());
			assertNotNull(cdr.get("Provenance", "1.2.40.0.34.99.111.2.1.1"));
			assertTrue(cdr.all("Composition").stream().anyMatch(r -> "Laborbefund".equals(((Composition) r).getTitle())));
		}
	}

	@Test
	public void withAPathTheBundleGoesToAFileInsteadOfTheCdr() throws Exception {
		CdrR4TestServer cdr = MxdeTestSupport.config();
		cdr.clear();
		Path out = Files.createDirectories(dir.resolve("bundles"));
		try (MxdeHost host = new MxdeHost(dir, handlers(" pathToResources='" + out + "'"))) {
			host.post(XdsSubmission.PNR, XdsSubmission.provideAndRegister("urn:uuid:c1", "urn:uuid:c2", "1.2.40.0.34.99.111.1.1.4712"), cda("discharge-summary.xml"));
			// With pathToResources set, the CDR stays empty and the bundle is written as JSON into
			// that directory.
			assertTrue(cdr.store.isEmpty(), cdr.store.keySet().toString());
			try (var files = Files.list(out)) {
				// Only the first file is read. orElseThrow fails the test if none was written.
				Path file = files.findFirst().orElseThrow();
				Bundle b = FhirContext.forR4().newJsonParser().parseResource(Bundle.class, Files.readString(file));
				assertEquals(Bundle.BundleType.TRANSACTION, b.getType());
				assertTrue(b.getEntry().stream().anyMatch(e -> e.getResource() instanceof Composition && e.getRequest().getMethod() == Bundle.HTTPVerb.PUT));
			}
		}
	}

	@Test
	public void aCdaWithoutItsCodeIsNotPublished() throws Exception {
		CdrR4TestServer cdr = MxdeTestSupport.config();
		cdr.clear();
		try (MxdeHost host = new MxdeHost(dir, handlers(""))) {
			host.post(XdsSubmission.PNR, XdsSubmission.provideAndRegister("urn:uuid:d1", "urn:uuid:d2", "1.2.40.0.34.99.111.1.1.4713"),
					cda("discharge-summary-no-code.xml"));
			assertTrue(cdr.store.isEmpty(), cdr.store.keySet().toString());
		}
	}

	@Test
	public void asynchronouslyTheBundleIsPublishedOnAWorkerThread() throws Exception {
		CdrR4TestServer cdr = MxdeTestSupport.config();
		cdr.clear();
		// Changes the shared configuration, and finally sets it back so later tests publish
		// synchronously.
		MxdeTestSupport.set("MXDE_CFG", "isAsync", "true");
		try (MxdeHost host = new MxdeHost(dir, handlers(""))) {
			host.post(XdsSubmission.PNR, XdsSubmission.provideAndRegister("urn:uuid:f1", "urn:uuid:f2", "1.2.40.0.34.99.111.1.1.4714"), cda("discharge-summary.xml"));
			// Publishing may finish after the response, so the test polls up to 100 times 50 ms,
			// about five seconds.
			for (int i = 0; i < 100 && cdr.get("Provenance", "1.2.40.0.34.99.111.1.1.4714") == null; i++) Thread.sleep(50);
			assertNotNull(cdr.get("Provenance", "1.2.40.0.34.99.111.1.1.4714"));
		} finally {
			MxdeTestSupport.set("MXDE_CFG", "isAsync", "false");
		}
	}

	@Test
	public void whenTheCdrFailsTheSubmissionIsRolledBack() throws Exception {
		MxdeTestSupport.config();
		COBClassModelXDS.init();
		String pnr = XdsSubmission.provideAndRegister("urn:uuid:9b0c4a5e-0000-4000-8000-000000000001", "urn:uuid:9b0c4a5e-0000-4000-8000-000000000002",
				"1.2.40.0.34.99.111.1.1.4715");
		try (XdsRegistryStandIn registry = new XdsRegistryStandIn(0)) {
			// Posting the same request straight to the registry creates the entry that the
			// rollback must later remove.
			MxdeHost.post(registry.url(), XdsSubmission.PNR, pnr, cda("discharge-summary.xml"));
			assertEquals(Set.of("1.2.40.0.34.99.111.1.1.4715"), registry.documents.keySet());
			MxdeTestSupport.set("MXDE_CFG", "enableXDSRollbackOnCDRFail", "true");
			// Port 1 on loopback gives the CDR publish a failing endpoint while rollback is
			// enabled.
			MxdeTestSupport.set("cdrWSE", "url", "http://127.0.0.1:1/fhir");
			// Supplies the registry endpoint and a repository whose uniqueId matches cacheFhir's
			// repositoryUid, with its removeDocumentWSE also at the registry.
			String community = "<Community key='local' local='true'><WSE key='xdsRegistryWSE' url='" + registry.url() + "'/>"
					+ "<XdsRepository key='repository' repositoryUniqueId='1.2.3.4.5'><WSE key='removeDocumentWSE' url='" + registry.url() + "'/></XdsRepository></Community>";
			try (MxdeHost host = new MxdeHost(dir, community + handlers(""))) {
				host.post(XdsSubmission.PNR, pnr, cda("discharge-summary.xml"));
			}
			// Checked after the inner try has closed the host.
			assertTrue(registry.documents.isEmpty(), "the document is removed from the repository");
			assertTrue(registry.objects.isEmpty(), registry.objects.keySet().toString());
		} finally {
			// config() only returns the running CDR here, so its URL is put back for other tests.
			MxdeTestSupport.set("cdrWSE", "url", MxdeTestSupport.config().url());
			MxdeTestSupport.set("MXDE_CFG", "enableXDSRollbackOnCDRFail", "false");
		}
	}

	@Test
	public void aSubmittedFhirBundleIsMappedToCda() throws Exception {
		Bundle bundle = new Bundle();
		// The discharge summary, mapped to FHIR by CdaFhirTransformTest, travels as one XML Bundle
		// attachment.
		CdaFhirTransformTest.transform("discharge-summary.xml").forEach(r -> bundle.addEntry().setResource((Resource) r));
		byte[] xml = FhirContext.forR4().newXmlParser().encodeResourceToString(bundle).getBytes(StandardCharsets.UTF_8);
		// calls is static, so it is reset before counting how often the next handler runs.
		CachedBundleHandler.calls = 0;
		try (MxdeHost host = new MxdeHost(dir, "<Handler key='fhirToCda' executionClass='" + SubmitHandler_FhirToCda.class.getName()
				+ "'/><Handler key='next' executionClass='" + CachedBundleHandler.class.getName() + "'/>")) {
			host.post(XdsSubmission.PNR, XdsSubmission.provideAndRegister("urn:uuid:h1", "urn:uuid:h2", "1.2.40.0.34.99.111.1.1.4716"), xml);
			assertEquals(1, CachedBundleHandler.calls, "the mapped transaction goes on");
			// without an attachment there is nothing to map: the transaction stops
			host.post(XdsSubmission.PNR, XdsSubmission.provideAndRegister("urn:uuid:h3", "urn:uuid:h4", "1.2.40.0.34.99.111.1.1.4717"));
			// The request still names cid:doc0@mxde, but with no attachment part the count stays
			// at one.
			assertEquals(1, CachedBundleHandler.calls);
		}
	}
}
