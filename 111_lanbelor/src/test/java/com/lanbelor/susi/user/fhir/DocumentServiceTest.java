/*
 * Starts a FhirServerStandIn holding one Patient with two identifiers and one DocumentReference
 * whose subject is that Patient, and hooks an interceptor that records each DocumentReference
 * search. A RegistrationHost is then started with this one server as both its PDQm and MHD
 * endpoint. The tests query the UserDocuments service over HTTP. They check the DiagnosticReport
 * built from the document and the MHD query the service sent. The FHIR server must be filled
 * before the host starts and is closed after it.
 */
package com.lanbelor.susi.user.fhir;

import static org.junit.jupiter.api.Assertions.*;

import ca.uhn.fhir.interceptor.api.Hook;
import ca.uhn.fhir.interceptor.api.Pointcut;
import ca.uhn.fhir.rest.api.RestOperationTypeEnum;
import ca.uhn.fhir.rest.api.server.RequestDetails;

import com.lanbelor.fhir.standin.FhirServerStandIn;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.DiagnosticReport;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.Observation;
import org.hl7.fhir.r4.model.OperationOutcome;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.StringType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The UserDocuments FHIR server of the shipped configuration: DiagnosticReports made from the MHD
 * DocumentReferences of the patient found by PDQm, both answered by the FHIR server stand-in.
 */
class DocumentServiceTest {

	/**
	 * Identifier system the service uses for the MHD query, as the first test asserts.
	 */
	private static final String XDS = "1.2.40.0.34.99.4.3";
	/**
	 * Identifier system the client searches UserDocuments by.
	 */
	private static final String SSN = "1.2.40.0.10.1.4.3.1";

	@TempDir
	static Path dir;

	private static FhirServerStandIn fhir;
	private static RegistrationHost host;
	/**
	 * Written from the server's request threads and read from the test thread, hence a thread-safe
	 * list.
	 */
	private static final List<String> mhdQueries = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		// Started on port 0; fhir.url() is used afterwards instead of a fixed port.
		fhir = new FhirServerStandIn(RegistrationHost.CTX).start(0, "/fhir");
		Patient patient = new Patient();
		patient.addIdentifier().setSystem("urn:oid:" + SSN).setValue("1234010380");
		patient.addIdentifier().setSystem("urn:oid:" + XDS).setValue("X4711");
		patient.addName().setFamily("Huber").addGiven("Eva");
		// create assigns the id that the document's subject reference reads below, so it must come
		// first.
		fhir.create(patient);
		DocumentReference document = document();
		document.getSubject().setReference("Patient/" + patient.getIdElement().getIdPart());
		// Stored under the fixed id doc1, which the first test expects back as the report's id and
		// reads directly.
		fhir.put("DocumentReference", "doc1", document);
		fhir.registerInterceptor(new Object() {
			@Hook(Pointcut.SERVER_INCOMING_REQUEST_PRE_HANDLED)
			public void query(RequestDetails rq, RestOperationTypeEnum operation) {
				// Only type-level searches on DocumentReference are recorded, as the patient
				// identifier and the first type value.
				if (operation == RestOperationTypeEnum.SEARCH_TYPE && "DocumentReference".equals(rq.getResourceName()))
					mhdQueries.add(rq.getParameters().get("patient.identifier")[0] + " type=" + rq.getParameters().get("type")[0]);
			}
		});
		host = new RegistrationHost(dir, fhir.url(), fhir.url());
	}

	@AfterAll
	static void stop() throws Exception {
		host.close();
		fhir.close();
	}

	/**
	 * Builds the stored document: a LOINC type, an event coding F and a custom-slots extension
	 * whose sub-extensions carry string values such as 31.5, which the first test expects as the
	 * Observation's quantity.
	 */
	private static DocumentReference document() {
		DocumentReference d = new DocumentReference();
		d.getType().addCoding().setSystem("http://loinc.org").setCode("11502-2");
		d.getContext().addEvent().addCoding().setCode("F");
		Extension slots = d.addExtension().setUrl("http://vendor.example/xds/customSlots");
		slots.addExtension("urn:covidstayfree:rna", new StringType("NN^Not detected"));
		slots.addExtension("urn:covidstayfree:ct-wert", new StringType("31.5"));
		slots.addExtension("urn:covidstayfree:test-manufacturer", new StringType("ACME"));
		return d;
	}

	@Test
	void diagnosticReportsOfThePatientAreSearchedAndRead() throws Exception {
		String base = host.url("UserDocuments");
		// The identifier is sent as system|value, URL-encoded; _include asks for the Patient in
		// the same bundle.
		HttpResponse<String> rsp = RegistrationHost.get(base + "/DiagnosticReport?patient.identifier="
				+ URLEncoder.encode("urn:oid:" + SSN + "|1234010380", StandardCharsets.UTF_8) + "&_include=DiagnosticReport:patient");
		assertEquals(200, rsp.statusCode(), rsp.body());
		Bundle bundle = (Bundle) RegistrationHost.CTX.newJsonParser().parseResource(rsp.body());
		// The bundle also holds the included Patient, so the report is picked by type.
		DiagnosticReport report = (DiagnosticReport) bundle.getEntry().stream().map(Bundle.BundleEntryComponent::getResource)
				.filter(DiagnosticReport.class::isInstance).findFirst().orElseThrow();
		assertTrue(bundle.getEntry().stream().anyMatch(e -> e.getResource() instanceof Patient));
		assertEquals("doc1", report.getIdElement().getIdPart());
		assertEquals(DiagnosticReport.DiagnosticReportStatus.FINAL, report.getStatus());
		assertEquals("260415000", report.getConclusionCodeFirstRep().getCodingFirstRep().getCode());
		// The cast needs the result reference to carry its resource inside the parsed report.
		Observation observation = (Observation) report.getResultFirstRep().getResource();
		assertEquals(31.5, observation.getValueQuantity().getValue().doubleValue());
		// the MHD query is by the patient's XDS identifier and the configured metadata
		assertEquals("urn:oid:" + XDS + "|X4711 type=http://loinc.org|11502-2", mhdQueries.get(0));

		rsp = RegistrationHost.get(base + "/DiagnosticReport/doc1");
		assertEquals(200, rsp.statusCode(), rsp.body());
		assertEquals("260415000", ((DiagnosticReport) RegistrationHost.CTX.newJsonParser().parseResource(rsp.body())).getConclusionCodeFirstRep()
				.getCodingFirstRep().getCode());
	}

	@Test
	void anUnknownPatientIsAnsweredWithNotFound() throws Exception {
		HttpResponse<String> rsp = RegistrationHost.get(host.url("UserDocuments") + "/DiagnosticReport?patient.identifier="
				+ URLEncoder.encode("urn:oid:" + SSN + "|0000000000", StandardCharsets.UTF_8));
		// The status is 500, not 404; not-found shows only in the OperationOutcome's issue code.
		assertEquals(500, rsp.statusCode());
		OperationOutcome oo = (OperationOutcome) RegistrationHost.CTX.newJsonParser().parseResource(rsp.body());
		assertEquals(OperationOutcome.IssueType.NOTFOUND, oo.getIssueFirstRep().getCode());
	}
}
