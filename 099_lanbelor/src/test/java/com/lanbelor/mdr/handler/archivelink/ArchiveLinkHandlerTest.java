package com.lanbelor.mdr.handler.archivelink;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.sts.standin.STSStandIn;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.hl7.v2.client.COBClassModelHL7V2Client;
import com.lanbelor.susi.http.COBClassModelHttp;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.xds.COBClassModelXDS;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The shipped ArchiveLink content server of cs/SusiMDR.xml with the XDS registry/repository, PDQ and STS stand-ins:
 * documents created through it are registered for the well-known patient and come back by get and info; a second
 * create of an id is refused.
 */
class ArchiveLinkHandlerTest {

	/**
	 * JUnit makes one directory for the whole class, since the field is static; it holds the
	 * rewritten configuration.
	 */
	@TempDir
	static Path dir;

	private static XdsRegistryStandIn xds;
	private static V3ManagerStandIn pdq;
	private static STSStandIn sts;
	private static SusiMain<SusiBaseService> host;
	private static String base;

	@BeforeAll
	static void start() throws Exception {
		StsKeyStore.ensure();
		xds = new XdsRegistryStandIn(0);
		pdq = new V3ManagerStandIn(0);
		sts = new STSStandIn(0);
		PixV3Consumer pix = new PixV3Consumer();
		pix.setEndpoint(new URL(pdq.url()));
		RecordAddedPatientCreator patient = new RecordAddedPatientCreator();
		patient.addPatientId("ARCHIVE", "1.2.3.9", null);
		patient.addPatientId("X-ARCHIVE", "1.2.40.0.99", null);
		patient.addPersonName("Archiv", "Patient", null, null);
		pix.recordAddedSend(pix.recordAddedParse(patient.getPatient(), null, null, null));

		String cfg;
		// getResourceAsStream gives null when cs/SusiMDR.xml is not on the test class path, and
		// readAllBytes then fails with a NullPointerException.
		try (InputStream in = ArchiveLinkHandlerTest.class.getClassLoader().getResourceAsStream("cs/SusiMDR.xml")) {
			cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Path file = dir.resolve("SusiMDR.xml");
		// The regex turns every port from 8100 to 8199 into 0, for example port="8112" becomes
		// port="0"; the URL swaps are literal replace calls, so their dots need no escaping.
		Files.writeString(file, cfg.replaceAll("port=\"81\\d\\d\"", "port=\"0\"").replace("http://localhost:8096/xds", xds.url())
				.replace("http://localhost:8095/pixpdq", pdq.url()).replace("http://localhost:8097/sts", sts.url()));
		// These registrations run before the host reads the file whose elements use them.
		COBClassModelHttp.init();
		COBClassModelXDS.init();
		COBClassModelSecurity.init();
		COBClassModelHl7Client.init();
		COBClassModelHL7V2Client.init();
		Domains.init();
		host = new SusiMain<SusiBaseService>(new String[] { file.toString() }, SusiBaseService.class, "SusiMDR");
		host.start();
		// The file now says port 0, so the port is read from the running ArchiveLink service;
		// get() throws if no such service started.
		base = "http://localhost:" + host.services().stream().filter(s -> s instanceof SusiHttpService && s.getKey().equals("ArchiveLink"))
				.map(s -> ((SusiHttpService) s).port()).findFirst().get() + "/archivelink";
	}

	@AfterAll
	static void stop() throws Exception {
		// host stays null when startup failed before it was assigned.
		if (host != null) host.stop();
		sts.close();
		pdq.close();
		xds.close();
	}

	/**
	 * A body makes the request a PDF POST; without one the builder's default GET is sent.
	 */
	private static HttpResponse<byte[]> call(String query, byte[] body) throws Exception {
		HttpRequest.Builder rq = HttpRequest.newBuilder(URI.create(base + "?" + query));
		if (body != null)
			rq.header("Content-Type", "application/pdf").POST(HttpRequest.BodyPublishers.ofByteArray(body));
		return HttpClient.newHttpClient().send(rq.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	@Test
	void createdDocumentsComeBackByGetAndInfo() throws Exception {
		for (String id : new String[] { "1.2.3.9.100.1", "1.2.3.9.100.2" }) {
			// Each body carries its id, so the two documents differ and assertArrayEquals proves
			// the exact bytes come back.
			byte[] pdf = ("%PDF-1.4 Archiv " + id).getBytes(StandardCharsets.US_ASCII);

			assertEquals(201, call("create&contRep=A1&docId=" + id, pdf).statusCode());

			HttpResponse<byte[]> get = call("get&contRep=A1&docId=" + id, null);
			assertEquals(200, get.statusCode());
			assertArrayEquals(pdf, get.body());
			HttpResponse<byte[]> info = call("info&contRep=A1&docId=" + id, null);
			assertEquals(200, info.statusCode());
			// info answers in headers: the document id and status "online".
			assertEquals(id, info.headers().firstValue("X-docId").get());
			assertEquals("online", info.headers().firstValue("X-docStatus").get());
		}
		// A second create of an existing id, with other bytes, must not report 201; the exact
		// refusal code is left open.
		assertNotEquals(201, call("create&contRep=A1&docId=1.2.3.9.100.1", "%PDF-1.4 again".getBytes(StandardCharsets.US_ASCII)).statusCode());
	}
}
