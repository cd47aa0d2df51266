package com.lanbelor.susi.hl7.v2.http.srv.handler;

import static org.junit.jupiter.api.Assertions.*;

import ca.uhn.hl7v2.util.Terser;
import ca.uhn.hl7v2.parser.PipeParser;

import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.hl7.v2.http.srv.COBClassModelHL7V2HttpServer;
import com.lanbelor.susi.hl7.v2.srv.COBClassModelHL7V2Server;
import com.lanbelor.susi.http.SusiHttpService;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the shipped HL7V2HttpServer configuration in the susi stand-in host, with a stand-in HL7 v2
 * service (no handlers: it acknowledges every message) as the MLLP receiver, and posts HL7 v2 messages.
 */
class V2HttpBridgeTest {

	private static final String ADT = "MSH|^~\\&|SND|SFAC|RCV|RFAC|20250101120000||ADT^A01^ADT_A01|CTRL42|P|2.5\n"
			+ "PID|1||4711^^^HOSP^PI||Muster^Max||19700101|M\n";

	@TempDir
	Path dir;

	private SusiMain<SusiBaseService> host = null;

	@AfterEach
	void stop() {
		if (host != null) host.stop();
	}

	@Test
	void forwardsMessageAndAnswersAck() throws Exception {
		int http = start(true);
		HttpResponse<String> rsp = post(http, "x-application/hl7-v2+er7", ADT);
		assertEquals(200, rsp.statusCode(), rsp.body());
		Terser ack = new Terser(new PipeParser().parse(rsp.body()));
		assertEquals("AA", ack.get("/MSA-1"));
		assertEquals("CTRL42", ack.get("/MSA-2"));
	}

	@Test
	void rejectsOtherContentTypeAndReportsUnreachableReceiver() throws Exception {
		int http = start(false);
		HttpResponse<String> rsp = post(http, "text/plain", ADT);
		assertEquals(400, rsp.statusCode());
		assertTrue(rsp.body().contains("x-application/hl7-v2+er7"), rsp.body());
		// no receiver listening: the client's SException becomes the service's error answer
		rsp = post(http, "x-application/hl7-v2+er7", ADT);
		assertEquals(500, rsp.statusCode());
		assertTrue(rsp.body().contains("[hl7v2server-"), rsp.body());
	}

	/**
	 * Starts the HTTP service on a free port and, when asked, an HL7 v2 receiver on the port its client
	 * is pointed at; answers the HTTP port.
	 */
	private int start(boolean withReceiver) throws Exception {
		int mllp;
		try (ServerSocket s = new ServerSocket(0)) {
			mllp = s.getLocalPort();
		}
		String cfg;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("cs/HL7V2HttpServer.xml")) {
			cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		cfg = cfg.replace("port=\"8090\"", "port=\"0\"").replace("port=\"2575\"", "port=\"" + mllp + "\"");
		if (withReceiver) cfg = cfg.replace("</SusiCfg>", "\t<V2Server key=\"Receiver\" port=\"" + mllp + "\"/>\n</SusiCfg>");
		Path file = dir.resolve("HL7V2HttpServer.xml");
		Files.writeString(file, cfg);
		COBClassModelHL7V2Server.init();
		COBClassModelHL7V2HttpServer.init();
		host = new SusiMain<SusiBaseService>(new String[] {file.toString()}, SusiBaseService.class, "HL7V2HttpServer");
		host.start();
		return host.services().stream().filter(s -> s instanceof SusiHttpService).map(s -> ((SusiHttpService) s).port()).findFirst().get();
	}

	private HttpResponse<String> post(int port, String contentType, String body) throws Exception {
		HttpRequest rq = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/")).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofString(body)).build();
		return HttpClient.newHttpClient().send(rq, HttpResponse.BodyHandlers.ofString());
	}
}
