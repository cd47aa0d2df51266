/*
 * Starts one susi host whose PIXv3 service runs the golden record feed handler, then
 * PixManagerStandIn, then the response handler, with a FHIR server holding the PDS patients. Each
 * test posts a PRPA_IN201301UV02 feed over HTTP and checks two things: what reached
 * PixManagerStandIn through its static received field, and the acknowledgement text that came
 * back. That field is shared by all tests, so it is cleared before each one, and tests that expect
 * a rejection assert it stays null. The host and the FHIR server are started once and stopped
 * after all tests.
 */
package com.lanbelor.uk.nhs.goldenrecord;

import static org.junit.jupiter.api.Assertions.*;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.uk.nhs.goldenrecord.processing.GoldenRecordReaonCode;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hl7.fhir.r4.model.Enumerations;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The golden record handlers in the susi stand-in host, in front of the PIX manager stand-in, with the
 * FHIR server stand-in as PDS.
 */
class GoldenRecordHandlerTest {

	/**
	 * The feed carries the NHS number under this root, and a verified patient reaches PIX with it
	 * under the same root.
	 */
	private static final String NHS = "2.16.840.1.113883.2.1.4.1";
	/**
	 * Root under which the number of a patient unknown to PDS reaches PIX when the feed's reason
	 * code allows it.
	 */
	private static final String UNV = "2.16.840.1.113883.2.1.4.99";
	/**
	 * The configured source domain: the feed's LOC1 id lies under it and must survive into the
	 * patient passed to PIX.
	 */
	private static final String LOCAL = "1.2.3.4";

	/**
	 * Static, so JUnit gives one directory to the whole class and the configuration written in
	 * start is still there for the test that copies it.
	 */
	@TempDir
	static Path dir;

	private static FhirServerStandIn pds;
	private static SusiMain<SusiBaseService> host;
	/**
	 * The configuration asks for port 0, so the real port is only known after start and is read
	 * back from the SusiHttpService.
	 */
	private static int port;

	/**
	 * The record holds Smith/John, male, born 1980-01-02, at a Leeds address, while the feed says
	 * Jon Smyth, so a fed family name of Smith shows the PDS demographics replaced the feed's.
	 */
	private static org.hl7.fhir.r4.model.Patient pdsPatient(String id, String nhs) {
		org.hl7.fhir.r4.model.Patient p = new org.hl7.fhir.r4.model.Patient();
		p.setId(id);
		p.addIdentifier().setSystem("https://fhir.nhs.uk/Id/nhs-number").setValue(nhs);
		p.addName().setFamily("Smith").addGiven("John");
		p.setGender(Enumerations.AdministrativeGender.MALE);
		p.setBirthDateElement(new org.hl7.fhir.r4.model.DateType("1980-01-02"));
		p.addAddress().addLine("1 High Street").setCity("Leeds").setPostalCode("LS1 1AA");
		return p;
	}

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the server pick a free port, and pds.url() later gives the configuration the
		// address it actually bound.
		pds = new FhirServerStandIn(FhirContext.forR4()).start(0, "/fhir");
		pds.put("Patient", "9000000009", pdsPatient("9000000009", "9000000009"));
		org.hl7.fhir.r4.model.Patient restricted = pdsPatient("9000000017", "9000000017");
		// Labels the record with confidentiality code R, which the handler reports as
		// PDS_RESOURCE_RESTRICTED.
		restricted.getMeta().addSecurity().setSystem("http://terminology.hl7.org/CodeSystem/v3-Confidentiality").setCode("R");
		pds.put("Patient", "9000000017", restricted);
		// superseded: PDS answers with the record of the number that replaced it
		pds.put("Patient", "9000000033", pdsPatient("9000000033", "9000000033"));
		org.hl7.fhir.r4.model.Patient superseded = pdsPatient("9000000025", "9000000025");
		// The REPLACEDBY link to 9000000033 is what makes this number come back as
		// PDS_RESOURCE_SUPERSEDED.
		superseded.addLink().setType(org.hl7.fhir.r4.model.Patient.LinkType.REPLACEDBY).getOther().setReference("Patient/9000000033");
		pds.put("Patient", "9000000025", superseded);

		// Handlers run in the listed order, with the response handler placed at the RSP step. Ids
		// of type PI under LOCAL are taken as local ids, and PDS is reached through the fhirPds
		// client. Only gender and birth time are compared against PDS, which is why a changed name
		// still passes but a changed gender fails.
		String cfg = "<SusiCfg key='GoldenRecord'><V3Service key='PIXv3' host='localhost' port='0' path='/pix' logLevel='DEBUG'>"
				+ "<Handler key='GoldenRecord' executionClass='com.lanbelor.uk.nhs.goldenrecord.handler.PIXv3FeedGoldenRecordHandler'>"
				+ "<Domains key='sourceDomains'><Domain key='LOCAL' domain='" + LOCAL + "' patientIDType='PI'/></Domains>"
				+ "<Domain key='NHS' domain='" + NHS + "'/><Domain key='UNV' domain='" + UNV + "'/>"
				+ "<FhirClient key='fhirPds'><WSE key='pds' url='" + pds.url() + "'/></FhirClient>"
				+ "<Attr key='matchingFields' value='gender,birthtime'/></Handler>"
				+ "<Handler key='PIX' executionClass='com.lanbelor.uk.nhs.goldenrecord.PixManagerStandIn'/>"
				+ "<Handler key='Rsp' handlerStackStep='RSP' executionClass='com.lanbelor.uk.nhs.goldenrecord.handler.PIXv3GoldenRecordResponseHandler'/>"
				+ "</V3Service></SusiCfg>";
		Path file = dir.resolve("GoldenRecord.xml");
		Files.writeString(file, cfg);
		COBClassModelNHSGoldenRecord.init();
		// The name passed here matches the SusiCfg key of the configuration file.
		host = new SusiMain<SusiBaseService>(new String[] {file.toString()}, SusiBaseService.class, "GoldenRecord");
		host.start();
		// If the host has no HTTP service, get() throws NoSuchElementException and every test
		// fails at setup.
		port = host.services().stream().filter(s -> s instanceof SusiHttpService).map(s -> ((SusiHttpService) s).port()).findFirst().get();
	}

	@AfterAll
	static void stop() throws Exception {
		host.stop();
		pds.close();
	}

	@BeforeEach
	void reset() {
		// Without this, a feed forwarded by an earlier test would hide a rejection in the next
		// one.
		PixManagerStandIn.received = null;
	}

	/**
	 * The feed always carries LOC1 under LOCAL, the given number under NHS, the name Jon Smyth and
	 * birth time 19800102. A null reasonCode leaves out the reasonCode element altogether rather
	 * than sending an empty one.
	 */
	private static String feed(String nhs, String gender, String reasonCode) {
		return "<PRPA_IN201301UV02 xmlns='urn:hl7-org:v3' ITSVersion='XML_1.0'>"
				+ "<id root='1.2.3.99' extension='MSG1'/><creationTime value='20250101120000'/>"
				+ "<interactionId root='2.16.840.1.113883.1.6' extension='PRPA_IN201301UV02'/><processingCode code='P'/>"
				+ "<processingModeCode code='T'/><acceptAckCode code='AL'/>"
				+ "<receiver typeCode='RCV'><device classCode='DEV' determinerCode='INSTANCE'><id root='1.2.3.10'/></device></receiver>"
				+ "<sender typeCode='SND'><device classCode='DEV' determinerCode='INSTANCE'><id root='1.2.3.20'/></device></sender>"
				+ "<controlActProcess classCode='CACT' moodCode='EVN'><code code='PRPA_TE201301UV02' codeSystem='2.16.840.1.113883.1.6'/>"
				+ (reasonCode != null ? "<reasonCode code='" + reasonCode + "'/>" : "")
				+ "<subject typeCode='SUBJ'><registrationEvent classCode='REG' moodCode='EVN'><statusCode code='active'/>"
				+ "<subject1 typeCode='SBJ'><patient classCode='PAT'><id root='" + LOCAL + "' extension='LOC1'/><id root='" + NHS + "' extension='" + nhs + "'/>"
				+ "<statusCode code='active'/><patientPerson classCode='PSN' determinerCode='INSTANCE'><name><given>Jon</given><family>Smyth</family></name>"
				+ "<administrativeGenderCode code='" + gender + "'/><birthTime value='19800102'/></patientPerson></patient></subject1>"
				+ "</registrationEvent></subject></controlActProcess></PRPA_IN201301UV02>";
	}

	private static String post(String message) throws Exception {
		return post(port, message);
	}

	private static String post(int port, String message) throws Exception {
		// A SOAP 1.2 envelope whose WS-Addressing Action names the interaction, posted to /pix/
		// under the path the configuration gives the service.
		String soap = "<s:Envelope xmlns:s='http://www.w3.org/2003/05/soap-envelope' xmlns:wsa='http://www.w3.org/2005/08/addressing'>"
				+ "<s:Header><wsa:Action>urn:hl7-org:v3:PRPA_IN201301UV02</wsa:Action></s:Header><s:Body>" + message + "</s:Body></s:Envelope>";
		HttpRequest rq = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/pix/")).header("Content-Type", "application/soap+xml; charset=UTF-8")
				.POST(HttpRequest.BodyPublishers.ofString(soap)).build();
		// The body is returned whatever the HTTP status, so the tests judge the result by the
		// acknowledgement codes in it.
		return HttpClient.newHttpClient().send(rq, HttpResponse.BodyHandlers.ofString()).body();
	}

	/**
	 * Maps each id root to its extension; Collectors.toMap throws IllegalStateException if two ids
	 * share a root.
	 */
	private static Map<String, String> ids(Patient patient) {
		return patient.getId().stream().collect(Collectors.toMap(II::getRoot, II::getExtension));
	}

	@Test
	void feedGetsThePdsDemographicsWithTheLocalIdAndPixAckPassesThrough() throws Exception {
		String rsp = post(feed("9000000009", "M", null));

		Patient fed = PatientExtractor.extractPatient(PixManagerStandIn.received);
		assertEquals("Smith", PatientExtractor.extractPatientFamilyName(fed));
		assertEquals("LS1 1AA", PatientExtractor.extractPatientAddress(fed, 0).getPostalCode());
		// Exactly two ids, so no other id got into the fed patient.
		assertEquals(Map.of(NHS, "9000000009", LOCAL, "LOC1"), ids(fed));
		assertTrue(rsp.contains("code=\"AA\""), rsp);
		// No detail beyond the AA code, so the acknowledgement from PixManagerStandIn went back
		// unchanged.
		assertFalse(rsp.contains("acknowledgementDetail"), rsp);
	}

	@Test
	void restrictedPatientIsRejectedUnlessTheReasonCodeAllowsItThenTheAckSaysSo() throws Exception {
		// Without a reason code, the restricted record stops the feed before PIX and the AE
		// acknowledgement names the cause.
		String rejected = post(feed("9000000017", "M", null));
		assertNull(PixManagerStandIn.received);
		assertTrue(rejected.contains("code=\"AE\"") && rejected.contains("PDS_RESOURCE_RESTRICTED"), rejected);

		// the reason code is matched ignoring case and is not passed on to PIX
		String accepted = post(feed("9000000017", "M", "feed_restricted"));
		assertNotNull(PixManagerStandIn.received);
		assertTrue(PixManagerStandIn.received.getControlActProcess().getReasonCode().isEmpty());
		// When accepted, the AA acknowledgement still carries the restriction and the NHS number
		// as detail.
		assertTrue(accepted.contains("code=\"AA\"") && accepted.contains("PDS_RESOURCE_RESTRICTED - 9000000017"), accepted);
		assertEquals(GoldenRecordReaonCode.FEED_RESTRICTED, GoldenRecordReaonCode.forSupported("Feed_Restricted"));
	}

	@Test
	void supersededUnknownAndNonMatchingPatientsAreRejected() throws Exception {
		// 9000000025 is superseded in PDS, 9000000041 is not held at all, and 9000000009 fed as F
		// disagrees with the male PDS record.
		assertTrue(post(feed("9000000025", "M", null)).contains("PDS_RESOURCE_SUPERSEDED"));
		assertTrue(post(feed("9000000041", "M", null)).contains("PDS_RESOURCE_NOT_FOUND"));
		assertTrue(post(feed("9000000009", "F", null)).contains("MATCHING_COMPARE_FAILED"));
		assertNull(PixManagerStandIn.received);
	}

	@Test
	void aSourceDomainOfSeveralIdTypesGivesTheLocalId() throws Exception {
		// a domain's patientIDType may list several types
		Path file = dir.resolve("GoldenRecordTypes.xml");
		// A copy of the first configuration that differs only by listing two id types.
		Files.writeString(file, Files.readString(dir.resolve("GoldenRecord.xml")).replace("patientIDType='PI'", "patientIDType='PI,XDS'"));
		// A second host with its own name, and its own port because the configuration asks for
		// port 0.
		SusiMain<SusiBaseService> types = new SusiMain<SusiBaseService>(new String[] {file.toString()}, SusiBaseService.class, "GoldenRecordTypes");
		types.start();
		try {
			post(types.services().stream().filter(s -> s instanceof SusiHttpService).map(s -> ((SusiHttpService) s).port()).findFirst().get(), feed("9000000009", "M", null));
			assertEquals(Map.of(NHS, "9000000009", LOCAL, "LOC1"), ids(PatientExtractor.extractPatient(PixManagerStandIn.received)));
		} finally {
			// Stopped in finally, so a failed assertion does not leave this host running.
			types.stop();
		}
	}

	@Test
	void unknownPatientIsFedUnverifiedWithTheReasonCode() throws Exception {
		// 9000000041 is not held by PDS, and the reason code lets it through anyway.
		post(feed("9000000041", "M", "FEED_UNVERIFIED"));

		Patient fed = PatientExtractor.extractPatient(PixManagerStandIn.received);
		// Smyth: with no PDS record, the feed's own demographics are passed on.
		assertEquals("Smyth", PatientExtractor.extractPatientFamilyName(fed));
		// The number is moved from the NHS root to UNV, while the local id stays as it was.
		assertEquals(Map.of(UNV, "9000000041", LOCAL, "LOC1"), ids(fed));
	}
}
