package com.lanbelor.mxde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.mxde.handler.CacheFHIRResource_SubmitHandler;
import com.lanbelor.mxde.handler.SubmitHandler_CdaToFhir;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import ca.uhn.fhir.context.FhirContext;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Composition;
import org.hl7.fhir.r4.model.Provenance;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The submit handlers in the susi host: a Provide and Register of a CDA document is mapped to a FHIR
 * R4 bundle (CacheFHIRResource_SubmitHandler) that is published to the CDR (SubmitHandler_CdaToFhir).
 */
public class SubmitHandlerTest {

	@TempDir
	Path dir;

	static String handlers(String publishAttributes) {
		return "<Handler key='cacheFhir' executionClass='" + CacheFHIRResource_SubmitHandler.class.getName() + "' repositoryUid='1.2.3.4.5'/>"
				+ "<Handler key='publishFhir' executionClass='" + SubmitHandler_CdaToFhir.class.getName() + "'" + publishAttributes + "/>";
	}

	static byte[] cda(String name) throws Exception {
		return Files.readAllBytes(Path.of("116_lanbelor/src/test/resources/cda", name));
	}

	@Test
	public void submittedCdaIsPublishedToTheCdr() throws Exception {
		CdrR4TestServer cdr = MxdeTestSupport.config();
		cdr.clear();
		try (MxdeHost host = new MxdeHost(dir, handlers(""))) {
			HttpResponse<String> rsp = host.post(XdsSubmission.PNR, XdsSubmission.provideAndRegister("urn:uuid:a1", "urn:uuid:a2", "1.2.40.0.34.99.111.1.1.4711"),
					cda("discharge-summary.xml"));
			assertTrue(rsp.statusCode() < 300, rsp.body());
			assertEquals(1, cdr.all("Composition").size(), cdr.store.keySet().toString());
			Composition c = (Composition) cdr.all("Composition").get(0);
			assertEquals("Entlassungsbrief", c.getTitle());
			Provenance p = (Provenance) cdr.get("Provenance", "1.2.40.0.34.99.111.1.1.4711");
			assertNotNull(p, "the provenance under the document's unique id");
			assertTrue(p.getTarget().stream().anyMatch(t -> t.getReference().equals("Composition/" + c.getIdElement().getIdPart())));

			// a second document, written by a device
			host.post(XdsSubmission.PNR, XdsSubmission.provideAndRegister("urn:uuid:b1", "urn:uuid:b2", "1.2.40.0.34.99.111.2.1.1"), cda("lab-report.xml"));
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
			assertTrue(cdr.store.isEmpty(), cdr.store.keySet().toString());
			try (var files = Files.list(out)) {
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
}
