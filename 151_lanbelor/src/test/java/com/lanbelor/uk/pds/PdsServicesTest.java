/*
 * Starts the whole PDS client once for all tests: the shipped SpiritUkPDSClient configuration is
 * rewritten with free ports and the local PDS server's port, then run by a SusiMain host whose
 * HTTP handler and HAPI FHIR services are located afterwards by type. Tests post Patient JSON to
 * the handler under /pds/<type>, or search Patients on the FHIR server, each with a bearer JWT,
 * and check the status, the Bundle or OperationOutcome, the last body PDS received and the audits
 * collected over UDP. The static fields are shared state, set in start and released in stop.
 */
package com.lanbelor.uk.pds;

import static org.junit.jupiter.api.Assertions.*;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.atna.repository.AuditRepositoryStandIn;
import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.http.COBClassModelHttp;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.http.hapi.SusiHapiHttpService;
import com.lanbelor.uk.pds.standin.PdsStandIn;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.OperationOutcome;
import org.hl7.fhir.dstu3.model.Organization;
import org.hl7.fhir.dstu3.model.Patient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the shipped SpiritUkPDSClient configuration in the susi stand-in host (ports chosen free), with
 * the PDS stand-in as the Spine endpoint and the audit repository stand-in receiving the audits.
 */
class PdsServicesTest {

	/** The NHS number of the first patient the PDS stand-in ships with. */
	private static final String NHS = "9434765919";

	private static final FhirContext CTX = FhirContext.forDstu3();
	private static final HttpClient HTTP = HttpClient.newHttpClient();

	/**
	 * JUnit creates this directory before start and removes it after all tests; it holds the two
	 * configuration files written below.
	 */
	@TempDir
	static Path dir;

	private static PdsStandIn pds;
	private static AuditRepositoryStandIn auditRepository;
	private static SusiMain<SusiBaseService> host;
	/**
	 * Both URLs stay null until start has found the two services; post and get build every request
	 * on them.
	 */
	private static String handlerUrl;
	private static String fhirUrl;

	@BeforeAll
	static void start() throws Exception {
		pds = new PdsStandIn().loadShipped();
		int auditPort;
		try (DatagramSocket s = new DatagramSocket(0)) {
			auditPort = s.getLocalPort();
		}
		auditRepository = new AuditRepositoryStandIn(auditPort);
		// The audit client code system is deployed from a written file so that audits go over UDP
		// to the port just chosen.
		CSAccess.deploy(AuditRepositoryClientConfiguration.CS_NAME, write("AuditRepositoryClient.xml",
				"<CodeSystem key=\"AuditRepositoryClient\" host=\"localhost\" port=\"" + auditPort + "\" transport=\"UDP\"/>").toFile(), null);

		String cfg;
		try (InputStream in = PdsServicesTest.class.getClassLoader().getResourceAsStream("cs/SpiritUkPDSClient.xml")) {
			cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		cfg = cfg.replace("port=\"8092\"", "port=\"0\"").replace("port=\"8093\"", "port=\"0\"").replace("localhost:8094", "localhost:" + pds.port());
		COBClassModelHttp.init();
		// Class.forName loads and initialises FHIRResponderServiceCfg, running its static
		// initialisers before the host reads the configuration.
		Class.forName(FHIRResponderServiceCfg.class.getName());
		host = new SusiMain<SusiBaseService>(new String[] {write("SpiritUkPDSClient.xml", cfg).toString()}, SusiBaseService.class, "SpiritUkPDSClient");
		host.start();
		// Services that are SusiHttpService give the handler URL, and every other service is cast
		// to SusiHapiHttpService for the FHIR URL; the ports are read only after host.start.
		for (SusiBaseService s : host.services()) {
			if (s instanceof SusiHttpService) handlerUrl = "http://localhost:" + ((SusiHttpService) s).port() + "/pds/";
			else fhirUrl = "http://localhost:" + ((SusiHapiHttpService) s).port() + "/fhir/";
		}
	}

	@AfterAll
	static void stop() {
		// Each resource is checked for null because start may fail before creating it; they are
		// stopped in reverse order of starting.
		if (host != null) host.stop();
		if (auditRepository != null) auditRepository.close();
		if (pds != null) pds.close();
	}

	@Test
	void handlerFetchesPatientDetailsAndFindsNhsNumber() throws Exception {
		// Counting the audits first lets the wait below pick out the one this request causes: with
		// 2 earlier audits it waits up to 5000 ms for 3 and reads index 2.
		int audits = auditRepository.messages().size();
		HttpResponse<String> rsp = post("getpatient", "{\"resourceType\":\"Patient\",\"identifier\":[{\"system\":\"https://fhir.nhs.uk/Id/nhs-number\",\"value\":\""
				+ NHS + "\"}],\"birthDate\":\"1980-05-01\"}", jwt("secretkey", Map.of("SubjectID", "dr.who")));
		assertEquals(200, rsp.statusCode(), rsp.body());
		Bundle bundle = CTX.newJsonParser().parseResource(Bundle.class, rsp.body());
		Patient patient = (Patient) bundle.getEntry().get(0).getResource();
		assertEquals("Smith", patient.getNameFirstRep().getFamily());
		assertEquals("Jane Anne", patient.getNameFirstRep().getGivenAsSingleString());
		assertEquals("female", patient.getGender().toCode());
		assertEquals(List.of("1 Trevelyan Square", "Leeds"), patient.getAddressFirstRep().getLine().stream().map(l -> l.getValue()).toList());
		assertEquals("LS1 6AE", patient.getAddressFirstRep().getPostalCode());
		assertEquals("01132806000", patient.getTelecomFirstRep().getValue());
		assertEquals("B82033", ((Organization) bundle.getEntry().get(1).getResource()).getIdentifierFirstRep().getValue());
		// lastRequest holds the body PDS last received; its message name shows that getpatient
		// with an NHS number became a getPatientDetailsByNHSNumber call.
		assertTrue(pds.lastRequest.contains("getPatientDetailsByNHSNumberRequest-v1-0"), pds.lastRequest);

		// the ATNA audit of the request: ITI-47 with the patient and the caller
		String audit = auditRepository.awaitMessages(audits + 1, 5000).get(audits);
		// The audit is matched as raw text: the scheme, the transaction code, the patient id with
		// its XML-escaped authority, the user name from the token's SubjectID claim and an outcome
		// of 0.
		assertTrue(audit.contains("IHE+RFC-3881") && audit.contains("csd-code=\"ITI-47\"") && audit.contains(NHS + "^^^&amp;2.16.840.1.113883.2.1.4.1&amp;ISO")
				&& audit.contains("UserName=\"dr.who\"") && audit.contains("EventOutcomeIndicator=\"0\""), audit);

		// getnhs finds the NHS number from family and given name, gender and birth date; the first
		// entry of the answer carries the number found.
		rsp = post("getnhs", "{\"resourceType\":\"Patient\",\"name\":[{\"family\":\"Smith\",\"given\":[\"Jane\"]}],\"gender\":\"female\",\"birthDate\":\"1980-05-01\"}",
				jwt("secretkey", Map.of("SubjectID", "dr.who")));
		assertEquals(200, rsp.statusCode(), rsp.body());
		Patient found = (Patient) CTX.newJsonParser().parseResource(Bundle.class, rsp.body()).getEntry().get(0).getResource();
		assertEquals(NHS, found.getIdentifierFirstRep().getValue());
	}

	@Test
	void handlerRejectsRequestsItCannotServe() throws Exception {
		// Only a birth date, below the minimum for getnhs and lookup; the calls without a valid
		// token reuse it and get 401, not 400, so the token is checked before the demographics.
		String patient = "{\"resourceType\":\"Patient\",\"birthDate\":\"1980-05-01\"}";
		String token = jwt("secretkey", Map.of("SubjectID", "dr.who"));
		// minimum demographics: getnhs needs names and gender
		HttpResponse<String> rsp = post("getnhs", patient, token);
		assertEquals(400, rsp.statusCode());
		assertEquals("Minimum demographics not met for [getnhs]", CTX.newJsonParser().parseResource(OperationOutcome.class, rsp.body()).getIssueFirstRep().getDiagnostics());
		assertEquals(400, post("lookup", patient, token).statusCode());
		// a name without given names, an NHS number without its system: not met either
		assertEquals(400, post("getnhs", "{\"resourceType\":\"Patient\",\"name\":[{\"family\":\"Smith\"}],\"gender\":\"female\",\"birthDate\":\"1980-05-01\"}", token).statusCode());
		assertEquals(400, post("getpatient", "{\"resourceType\":\"Patient\",\"identifier\":[{\"value\":\"" + NHS + "\"}],\"birthDate\":\"1980-05-01\"}", token).statusCode());
		// no token, a token of another key
		assertEquals(401, post("getpatient", patient, null).statusCode());
		assertEquals(401, post("getpatient", patient, jwt("otherkey", Map.of("SubjectID", "dr.who"))).statusCode());
		// PDS has no such patient
		rsp = post("verify", "{\"resourceType\":\"Patient\",\"identifier\":[{\"system\":\"https://fhir.nhs.uk/Id/nhs-number\",\"value\":\"9000000009\"}],\"birthDate\":\"1980-05-01\"}", token);
		assertEquals(404, rsp.statusCode(), rsp.body());
		assertTrue(rsp.body().contains("DEMOG-0001"), rsp.body());
	}

	@Test
	void fhirServerSearchesPatients() throws Exception {
		String token = jwt("secretkey", Map.of("SubjectID", "dr.who"));
		// On the FHIR server the request type goes in _query and the demographics in search
		// parameters, and the answer is a searchset Bundle.
		HttpResponse<String> rsp = get("Patient?_query=getpatient&identifier=" + NHS + "&birthdate=1980-05-01", token);
		assertEquals(200, rsp.statusCode(), rsp.body());
		Bundle bundle = CTX.newJsonParser().parseResource(Bundle.class, rsp.body());
		assertEquals(Bundle.BundleType.SEARCHSET, bundle.getType());
		assertEquals("Smith", ((Patient) bundle.getEntry().get(0).getResource()).getNameFirstRep().getFamily());

		rsp = get("Patient?_query=verify&identifier=" + NHS + "&birthdate=1980-05-01", token);
		assertEquals(200, rsp.statusCode(), rsp.body());
		assertEquals(NHS, ((Patient) CTX.newJsonParser().parseResource(Bundle.class, rsp.body()).getEntry().get(0).getResource()).getIdentifierFirstRep().getValue());

		rsp = get("Patient?_query=getnhs&family=Smith&given=Jane&gender=female&birthdate=1980-05-01", token);
		assertEquals(200, rsp.statusCode(), rsp.body());
		// A search by family, given, gender and birth date reaches PDS as a getNHSNumber request.
		assertTrue(pds.lastRequest.contains("getNHSNumberRequest-v1-0"), pds.lastRequest);

		// not found, minimum parameters, authorisation
		rsp = get("Patient?_query=getpatient&identifier=9000000009&birthdate=1980-05-01", token);
		assertEquals(404, rsp.statusCode());
		assertEquals(OperationOutcome.IssueType.NOTFOUND, CTX.newJsonParser().parseResource(OperationOutcome.class, rsp.body()).getIssueFirstRep().getCode());
		// Without gender, getnhs falls below the minimum demographics and is refused with 400.
		assertEquals(400, get("Patient?_query=getnhs&family=Smith&given=Jane&birthdate=1980-05-01", token).statusCode());
		// A token signed with the accepted key but lacking SubjectID is refused with 403 and a
		// SECURITY issue; here a token of another key gets 403 too, where the handler answered
		// 401.
		rsp = get("Patient?_query=getpatient&identifier=" + NHS + "&birthdate=1980-05-01", jwt("secretkey", Map.of("role", "x")));
		assertEquals(403, rsp.statusCode());
		assertEquals(OperationOutcome.IssueType.SECURITY, CTX.newJsonParser().parseResource(OperationOutcome.class, rsp.body()).getIssueFirstRep().getCode());
		assertEquals(403, get("Patient?_query=getpatient&identifier=" + NHS + "&birthdate=1980-05-01", jwt("otherkey", Map.of("SubjectID", "dr.who"))).statusCode());
	}

	/**
	 * Signs the claims with HS256 over the key's bytes in the platform charset; only tokens of the
	 * key the host is configured with pass, as the 401 and 403 checks show.
	 */
	private static String jwt(String key, Map<String, Object> claims) {
		return Jwts.builder().setClaims(claims).signWith(SignatureAlgorithm.HS256, key.getBytes()).compact();
	}

	/**
	 * Posts the Patient JSON to the handler under the request type; a null token leaves out the
	 * Authorization header, which gives the missing-token case.
	 */
	private static HttpResponse<String> post(String type, String patient, String token) throws Exception {
		HttpRequest.Builder rq = HttpRequest.newBuilder(URI.create(handlerUrl + type)).header("Content-Type", "application/json").header("RequestingSystem", "SpiritTestSystem")
				.POST(HttpRequest.BodyPublishers.ofString(patient));
		if (token != null) rq.header("Authorization", "Bearer " + token);
		return HTTP.send(rq.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Unlike post this always sets the Authorization header, so a null token would be sent as the
	 * text null.
	 */
	private static HttpResponse<String> get(String query, String token) throws Exception {
		return HTTP.send(HttpRequest.newBuilder(URI.create(fhirUrl + query)).header("Accept", "application/fhir+json").header("RequestingSystem", "SpiritTestSystem")
				.header("Authorization", "Bearer " + token).GET().build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Writes the file into the temporary directory and returns its path; a file of the same name
	 * is overwritten.
	 */
	private static Path write(String name, String content) throws Exception {
		return Files.writeString(dir.resolve(name), content);
	}
}
