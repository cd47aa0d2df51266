/*
 * Runs the Health Service Bus from its packaged SpiritHealthServiceBus.xml, with a local FHIR
 * server (fhir) standing behind both of its FHIR endpoints. Each test posts a DSTU3 transaction
 * Bundle as JSON to the bus, then checks two things: the transaction-response Bundle it gets back,
 * and the resources that the bus created on fhir. The server and the bus are started once for the
 * class. clear deletes the Patient, DocumentReference, DocumentManifest and Binary resources
 * before each test, so that counts such as "exactly one Patient" hold no matter what order the
 * tests run in.
 */
package com.lanbelor.hsb;

import static org.junit.jupiter.api.Assertions.*;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.fhir.standin.FhirServerStandIn;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import org.hl7.fhir.dstu3.model.Attachment;
import org.hl7.fhir.dstu3.model.Binary;
import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.DocumentReference;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.OperationOutcome;
import org.hl7.fhir.dstu3.model.Patient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Health Service Bus as SpiritHealthServiceBusMain starts it, with its shipped configuration (free port, the PIX
 * and MHD endpoints answered by the FHIR server stand-in): the JSON FHIR integration handler.
 */
class JsonFhirIntegrationTest {

	/**
	 * Used as the patient identifier value. sourceIdentifier derives the expected identifier from
	 * it.
	 */
	private static final String NHS = "9434765919";
	/**
	 * Placed as the identifier of the DocumentReference author.
	 */
	private static final String ORGANISATION = "1.2.40.0.34.99.150.2";

	@TempDir
	static Path dir;
	private static final FhirContext CTX = FhirContext.forDstu3();
	private static FhirServerStandIn fhir;
	private static SpiritHealthServiceBusMain main;
	private static String url;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 gives fhir a free port. fhir.url() is used below in place of both endpoint URLs
		// in the configuration.
		fhir = new FhirServerStandIn(CTX).start(0, "/fhir");
		String cfg;
		try (InputStream in = JsonFhirIntegrationTest.class.getClassLoader().getResourceAsStream("cs/SpiritHealthServiceBus.xml")) {
			cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// These are plain text replacements of exact strings. If the packaged file spells the port
		// or the URLs differently, nothing is replaced and the bus keeps the original values.
		cfg = cfg.replace("port=\"8130\"", "port=\"0\"").replace("http://localhost:8131/fhir", fhir.url()).replace("http://localhost:8132/fhir", fhir.url());
		Path file = dir.resolve("SpiritHealthServiceBus.xml");
		Files.writeString(file, cfg);
		// Called before the bus is built from the configuration file.
		SpiritHealthServiceBusCfgImpl.init();
		main = new SpiritHealthServiceBusMain(new String[] {file.toString()}, SpiritHealthServiceBus.class, SpiritHealthServiceBus.class.getSimpleName());
		main.start();
		SpiritHealthServiceBus service = main.services().get(0);
		// The request URL is built from the port the service actually bound and its configured
		// path attribute.
		url = "http://localhost:" + service.port() + service.getAttrVal("path");
	}

	@AfterAll
	static void stop() throws Exception {
		main.stop();
		fhir.close();
	}

	@BeforeEach
	void clear() {
		for (String type : List.of("Patient", "DocumentReference", "DocumentManifest", "Binary"))
			fhir.all(type).forEach(r -> fhir.delete(type, r.getIdElement().getIdPart()));
	}

	/**
	 * Base64 of the SHA-256 digest of the UTF-8 bytes of NHS. The tests expect this value as the
	 * patient's first identifier at the PIX.
	 */
	private static String sourceIdentifier() throws Exception {
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(NHS.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * A transaction Bundle with an optional Patient entry, followed by one DocumentReference. The
	 * DocumentReference has a plain-text attachment whose content is "Dear colleague".
	 */
	private static Bundle input(boolean withPatient) {
		Bundle bundle = new Bundle().setType(Bundle.BundleType.TRANSACTION);
		if (withPatient) {
			Patient patient = new Patient();
			patient.addIdentifier().setSystem("urn:oid:2.16.840.1.113883.2.1.4.1").setValue(NHS);
			patient.addName().setFamily("Smith").addGiven("Jane");
			bundle.addEntry().setResource(patient);
		}
		DocumentReference document = new DocumentReference();
		document.setDescription("discharge letter");
		document.addAuthor().setIdentifier(new Identifier().setValue(ORGANISATION));
		document.addContent().setAttachment(new Attachment().setContentType("text/plain").setTitle("Letter").setData("Dear colleague".getBytes(StandardCharsets.UTF_8)));
		bundle.addEntry().setResource(document);
		return bundle;
	}

	private static HttpResponse<String> post(Bundle bundle) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/fhir+json")
				.POST(HttpRequest.BodyPublishers.ofString(CTX.newJsonParser().encodeResourceToString(bundle))).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Fails the test unless the answer is a transaction-response Bundle.
	 */
	private static Bundle answer(HttpResponse<String> rsp) {
		Bundle bundle = (Bundle) CTX.newJsonParser().parseResource(rsp.body());
		assertEquals(Bundle.BundleType.TRANSACTIONRESPONSE, bundle.getType());
		return bundle;
	}

	@Test
	void registersThePatientAndSubmitsTheDocument() throws Exception {
		HttpResponse<String> rsp = post(input(true));
		assertEquals(201, rsp.statusCode(), rsp.body());
		Bundle answer = answer(rsp);

		// the patient at the PIX, with the source identifier (hashed NHS number) in the organisation's domain first
		assertEquals(1, fhir.all("Patient").size());
		Patient patient = (Patient) fhir.all("Patient").get(0);
		Identifier source = patient.getIdentifierFirstRep();
		assertEquals("urn:oid:1.2.40.0.34.99.150.1", source.getSystem());
		assertEquals(sourceIdentifier(), source.getValue());
		assertEquals("201", answer.getEntry().get(0).getResponse().getStatus());
		String patientId = "Patient/" + patient.getIdElement().getIdPart();
		// The response location of the first entry must name the Patient that fhir created.
		assertTrue(answer.getEntry().get(0).getResponse().getLocation().contains(patientId), answer.getEntry().get(0).getResponse().getLocation());

		// the document submission at the MHD: DocumentReference, DocumentManifest, Binary, each answered in the response
		assertEquals(1, fhir.all("DocumentReference").size());
		DocumentReference reference = (DocumentReference) fhir.all("DocumentReference").get(0);
		assertEquals(patientId, reference.getSubject().getReferenceElement().toUnqualifiedVersionless().getValue());
		assertEquals(1, fhir.all("DocumentManifest").size());
		assertEquals("Dear colleague", new String(((Binary) fhir.all("Binary").get(0)).getContent(), StandardCharsets.UTF_8));
		// One entry for the patient plus three for the document submission. The last entry reports
		// "201 Created", while the patient entry reports just "201".
		assertEquals(4, answer.getEntry().size());
		assertEquals("201 Created", answer.getEntry().get(3).getResponse().getStatus());
	}

	@Test
	void answersAnIssueForABundleWithoutPatient() throws Exception {
		HttpResponse<String> rsp = post(input(false));
		// Without a Patient entry the bus answers 500 with a single entry whose OperationOutcome
		// carries the diagnostics text checked below, and nothing is created on fhir.
		assertEquals(500, rsp.statusCode());
		Bundle answer = answer(rsp);
		assertEquals(1, answer.getEntry().size());
		OperationOutcome oo = (OperationOutcome) answer.getEntryFirstRep().getResponse().getOutcome();
		assertEquals("No Patient Resource Found!!!", oo.getIssueFirstRep().getDiagnostics());
		assertTrue(fhir.all("Patient").isEmpty());
		assertTrue(fhir.all("DocumentReference").isEmpty());
	}

	@Test
	void aPixRejectionStopsBeforeTheDocument() throws Exception {
		// the PIX refuses a patient whose source identifier another patient has
		Patient holder = new Patient();
		holder.addIdentifier().setSystem("urn:oid:1.2.40.0.34.99.150.1").setValue(sourceIdentifier());
		fhir.create(holder);
		HttpResponse<String> rsp = post(input(true));
		assertEquals(500, rsp.statusCode());
		Bundle answer = answer(rsp);
		assertEquals(1, answer.getEntry().size());
		// The single entry carries the PIX status 422, and no DocumentReference is created.
		assertEquals("422", answer.getEntryFirstRep().getResponse().getStatus());
		String diagnostics = ((OperationOutcome) answer.getEntryFirstRep().getResponse().getOutcome()).getIssueFirstRep().getDiagnostics();
		assertTrue(diagnostics.contains("patient rejected"), diagnostics);
		assertTrue(fhir.all("DocumentReference").isEmpty());
	}
}
