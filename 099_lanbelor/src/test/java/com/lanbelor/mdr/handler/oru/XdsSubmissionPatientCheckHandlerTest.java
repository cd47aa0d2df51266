/*
 * Tests XdsSubmissionPatientCheckHandler against a V3ManagerStandIn that serves as both the PDQ
 * and the PIX endpoint. Each test writes its own configuration through startHost, with extra
 * handler attributes, starts the host and posts the example Provide and Register request. feeds
 * counts the PRPAIN201301UV02 messages the manager has received. An unknown patient is fed once
 * with all PID-3 ids, and a patient registered beforehand is not fed again. With errorIfNotFound
 * the request fails with HTTP 500 and nothing is fed.
 */
package com.lanbelor.mdr.handler.oru;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.xds.COBClassModelXDS;

import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The patient check of submissions: the patient of a submitted document is looked up at the PDQ
 * supplier and, when unknown, fed to the PIX manager (both the v3 stand-in).
 */
class XdsSubmissionPatientCheckHandlerTest {

	/**
	 * Created anew for each test, so received holds only this test's messages.
	 */
	private V3ManagerStandIn manager;
	private SusiMain<SusiBaseService> host;
	private Path dir;

	@BeforeEach
	void start(@TempDir Path dir) throws Exception {
		this.dir = dir;
		manager = new V3ManagerStandIn(0);
		// The class models are initialised before any test starts a host whose configuration uses
		// them.
		COBClassModelXDS.init();
		COBClassModelHl7Client.init();
		Domains.init();
	}

	@AfterEach
	void stop() {
		// host is still null when a test fails before startHost assigned it.
		if (host != null) host.stop();
		manager.close();
	}

	/**
	 * attributes is inserted verbatim into the Handler element, as in "errorIfNotFound='true'".
	 * Both clients point at the same manager url. Returns the port the HTTP service bound for
	 * port='0'.
	 */
	private int startHost(String attributes) throws Exception {
		Path file = dir.resolve("SusiMDRCheck.xml");
		Files.writeString(file, "<SusiCfg key='SusiMDRCheck'><XdsService key='check' host='localhost' port='0' path='/xds'>"
				+ "<Handler key='check' executionClass='com.lanbelor.mdr.handler.oru.XdsSubmissionPatientCheckHandler' " + attributes + ">"
				+ "<PdqV3Client key='pdqClient'><WSE key='pdq' url='" + manager.url() + "'/></PdqV3Client>"
				+ "<PixV3Client key='pixClient'><WSE key='pix' url='" + manager.url() + "'/></PixV3Client>"
				+ "<Domains key='sourceDomains'><Domain key='local' domain='1.2.3.4.5'/></Domains>"
				+ "</Handler></XdsService></SusiCfg>");
		host = new SusiMain<SusiBaseService>(new String[] {file.toString()}, SusiBaseService.class, "SusiMDRCheck");
		host.start();
		return host.services().stream().filter(s -> s instanceof SusiHttpService).map(s -> ((SusiHttpService) s).port()).findFirst().get();
	}

	private static int submit(int port) throws Exception {
		return submit(port, "");
	}

	/** Submits the example, with extra sourcePatientInfo values put before its first one. */
	private static int submit(int port, String patientInfo) throws Exception {
		// Inserting before the first "<rim:Value>PID-3|" puts the extra values ahead of the
		// example's own. With an empty patientInfo, only the XML declaration changes. Returns just
		// the HTTP status.
		String body = Files.readString(Path.of("099_lanbelor/example/pnr.xml"), StandardCharsets.UTF_8).replaceFirst("<\\?xml[^>]*>", "")
				.replace("<rim:Value>PID-3|", patientInfo + "<rim:Value>PID-3|");
		String soap = "<env:Envelope xmlns:env='http://www.w3.org/2003/05/soap-envelope'><env:Body>" + body + "</env:Body></env:Envelope>";
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/xds/"))
				.header("Content-Type", "application/soap+xml; charset=UTF-8; action=\"urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b\"")
				.POST(HttpRequest.BodyPublishers.ofString(soap)).build(), HttpResponse.BodyHandlers.ofString()).statusCode();
	}

	/**
	 * Only feed messages are counted, so any other request the manager received is left out.
	 */
	private long feeds() {
		return manager.received.stream().filter(PRPAIN201301UV02.class::isInstance).count();
	}

	@Test
	void unknownPatientIsFedToPix() throws Exception {
		assertEquals(202, submit(startHost("")));
		// Exactly one feed means the handler fed the unknown patient once and sent nothing else of
		// that type.
		assertEquals(1, feeds());
		PRPAIN201301UV02 feed = (PRPAIN201301UV02) manager.received.stream().filter(PRPAIN201301UV02.class::isInstance).findFirst().get();
		// The first id of the fed patient is the example's 4711.
		assertEquals("4711", feed.getControlActProcess().getSubject().get(0).getRegistrationEvent().getSubject1().getPatient().getId().get(0).getExtension());
	}

	@Test
	void everyPid3OfTheSourcePatientInfoIsFed() throws Exception {
		// The &amp; escapes become & once the XML is parsed. The extra value adds id 1234 in
		// 1.2.40.0.10.1.4.3.1, which must appear among the fed patient's ids.
		assertEquals(202, submit(startHost(""), "<rim:Value>PID-3|1234^^^&amp;1.2.40.0.10.1.4.3.1&amp;ISO</rim:Value>"));
		PRPAIN201301UV02 feed = (PRPAIN201301UV02) manager.received.stream().filter(PRPAIN201301UV02.class::isInstance).findFirst().get();
		assertTrue(feed.getControlActProcess().getSubject().get(0).getRegistrationEvent().getSubject1().getPatient().getId().stream().anyMatch(x -> "1234".equals(x.getExtension())));
	}

	@Test
	void knownPatientIsNotFedAgain() throws Exception {
		PixV3Consumer pix = new PixV3Consumer();
		pix.setEndpoint(new URL(manager.url()));
		RecordAddedPatientCreator patient = new RecordAddedPatientCreator();
		patient.addPatientId("4711", "1.2.3.4.5", null);
		// Registers 4711 in the source domain 1.2.3.4.5 before the host starts. That registration
		// is itself the one counted feed, so a count of 1 shows the handler added none.
		pix.recordAddedSend(pix.recordAddedParse(patient.getPatient(), null, null, null));
		assertEquals(202, submit(startHost("")));
		assertEquals(1, feeds());
	}

	@Test
	void unknownPatientFailsTheSubmissionWhenRequired() throws Exception {
		// With errorIfNotFound set, the unknown patient fails the request with 500, and no feed is
		// sent.
		assertEquals(500, submit(startHost("errorIfNotFound='true'")));
		assertEquals(0, feeds());
	}
}
