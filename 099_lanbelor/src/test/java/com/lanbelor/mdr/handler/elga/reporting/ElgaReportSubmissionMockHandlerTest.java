/*
 * Starts a susi host from a one-service configuration written into a temporary directory, whose
 * HTTP service on a free port routes posts under /reporting to ElgaReportSubmissionMockHandler.
 * The test posts the same empty JSON object twice. It checks that the first answer is a 200 JSON
 * body whose ackID is a canonical UUID and that the second answer carries a different ackID. The
 * host is stopped in a finally block, so a failing assertion still releases its port.
 */
package com.lanbelor.mdr.handler.elga.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.http.COBClassModelHttp;
import com.lanbelor.susi.http.SusiHttpService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ELGA report submission mock in the susi host: each report is acknowledged with a new ackID.
 */
class ElgaReportSubmissionMockHandlerTest {

	@Test
	void reportIsAcknowledgedWithANewId(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("SusiMDRElga.xml");
		Files.writeString(file, "<SusiCfg key='SusiMDRElga'><HttpService key='mock' host='localhost' port='0' path='/reporting'>"
				+ "<Handler key='ack' executionClass='com.lanbelor.mdr.handler.elga.reporting.ElgaReportSubmissionMockHandler'/></HttpService></SusiCfg>");
		// The HTTP class model is initialised before the host reads a configuration that uses its
		// HttpService element.
		COBClassModelHttp.init();
		SusiMain<SusiBaseService> host = new SusiMain<SusiBaseService>(new String[] {file.toString()}, SusiBaseService.class, "SusiMDRElga");
		host.start();
		try {
			// port='0' lets the system choose the port, so the bound port is read back from the
			// first started SusiHttpService.
			int port = host.services().stream().filter(s -> s instanceof SusiHttpService).map(s -> ((SusiHttpService) s).port()).findFirst().get();
			HttpRequest rq = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/reporting/")).POST(HttpRequest.BodyPublishers.ofString("{}")).build();
			HttpResponse<String> first = HttpClient.newHttpClient().send(rq, HttpResponse.BodyHandlers.ofString());
			HttpResponse<String> second = HttpClient.newHttpClient().send(rq, HttpResponse.BodyHandlers.ofString());
			assertEquals(200, first.statusCode());
			assertEquals("application/json", first.headers().firstValue("Content-Type").get());
			String ackID = new JSONObject(first.body()).getString("ackID");
			// UUID.fromString also accepts forms such as upper-case digits, and toString always
			// prints lower case, so this equality demands the canonical lower-case form.
			assertEquals(ackID, UUID.fromString(ackID).toString());
			// Both posts send the identical request, so differing ids show the handler creates a
			// new id for each report instead of deriving it from the body.
			assertNotEquals(ackID, new JSONObject(second.body()).getString("ackID"));
		} finally {
			host.stop();
		}
	}
}
