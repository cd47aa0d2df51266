/*
 * Starts a JDK HttpServer on a free port that records the request body and answers with a fixed
 * SOAP 1.2 envelope, runs A2R2QueryClient.queryPatientAuditEvents against it, and checks both the
 * filter attributes sent and the parsed QueryResponse. The second case parses a Failure answer
 * directly with PatientAuditEventResponseParser, with no HTTP, and checks that the error's code
 * and text are read and no events are returned.
 */
package com.lanbelor.a2r2.client;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.a2r2.client.data.QueryRequest;
import com.lanbelor.a2r2.client.data.QueryResponse;
import com.lanbelor.a2r2.client.parser.PatientAuditEventResponseParser;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoa2r2.a2r2.AuditEventClientDto;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The A2R2 audit query against a local HTTP endpoint answering SOAP 1.2, and the parsing of a failed
 * query's answer.
 */
class A2R2QueryClientTest {

	/**
	 * Same value as AuditEvent.Namespace; both response documents declare it as their default
	 * namespace.
	 */
	private static final String NS = "urn:a2r2:audit";

	@Test
	void queryPatientAuditEventsSendsFiltersAndReturnsEvents() throws Exception {
		// One event with an empty result attribute, used below to check that blank values stay
		// unset.
		String rsp = "<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Body>"
				+ "<PatientAuditEventResponse xmlns=\"" + NS + "\" status=\"Success\" resultCurrent=\"1\" occurrenceYears=\"2014\">"
				+ "<AuditEvent patID=\"patId001\" datetime=\"2014-11-13T22:10:00.000Z\" eventType=\"3\" result=\"\" msgID=\"m1\" userID=\"u1\"/>"
				+ "</PatientAuditEventResponse></env:Body></env:Envelope>";
		// Set on the server's handler thread and read after the call returns, hence an
		// AtomicReference.
		AtomicReference<String> received = new AtomicReference<String>();
		// Port 0 lets the system choose a free port, which getAddress reports for the client's
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/A2R2Server/A2R2Service/queryAudit", ex -> {
			received.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] b = rsp.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/soap+xml; charset=utf-8");
			// The exact byte length is sent as the Content-Length before the body is written.
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		server.start();
		try {
			QueryRequest rq = new QueryRequest("patId001");
			rq.setDateFrom("2014-11-13T22:10:00.000Z");
			rq.setPageLimit(50);
			// The URL's path must equal the context registered above, or the handler is never
			// reached.
			A2R2QueryClient client = new A2R2QueryClient(new WSEImpl("http://localhost:" + server.getAddress().getPort()
					+ "/A2R2Server/A2R2Service/queryAudit"), null, new STLSoap(new STLShouldLog(STLLevel.INFO)));
			QueryResponse result = client.queryPatientAuditEvents(rq);

			String sent = received.get();
			assertTrue(sent.contains("patID=\"patId001\""), sent);
			assertTrue(sent.contains("dateFrom=\"2014-11-13T22:10:00.000Z\""), sent);
			// pageLimit 50 was set; overview=false is sent although never set, so the client
			// includes it anyway.
			assertTrue(sent.contains("pageLimit=\"50\"") && sent.contains("overview=\"false\""), sent);
			// dateTo was never set, so the request carries no attribute for it.
			assertFalse(sent.contains("dateTo="), "unset filters are left out: " + sent);

			assertTrue(result.isSuccess());
			assertEquals(1, result.getResultCnt());
			assertEquals("2014", result.getOccurrenceYears());
			assertEquals(1, result.getAuditEvents().size());
			AuditEventClientDto dto = result.getAuditEvents().get(0);
			assertEquals("patId001", dto.getPatID());
			assertEquals(1415916600000L, dto.getDatetime().getTime());
			assertEquals(Integer.valueOf(3), dto.getEventType());
			// An empty result attribute maps to null, not to an empty or zero value.
			assertNull(dto.getResult(), "a blank result stays unset");
			// Each event keeps its raw XML bytes, which still carry attributes such as msgID.
			assertTrue(new String(dto.getXml(), StandardCharsets.UTF_8).contains("msgID=\"m1\""));
		} finally {
			// stop(0) closes the server at once, without waiting for open exchanges.
			server.stop(0);
		}
	}

	@Test
	void failedQueryCarriesTheAuditEventError() throws Exception {
		String xml = "<PatientAuditEventResponse xmlns=\"" + NS + "\" status=\"Failure\" resultCurrent=\"0\">"
				+ "<AuditEventError errorCode=\"E1\" errorText=\"no patient\"/></PatientAuditEventResponse>";
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Without namespace awareness the elements would carry no namespace URI.
		f.setNamespaceAware(true);
		Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();

		PatientAuditEventResponseParser parser = new PatientAuditEventResponseParser(root);
		assertFalse(parser.hasQuerySuccess());
		assertEquals("E1", parser.getAuditEventError().getErrorCode());
		assertEquals("no patient", parser.getAuditEventError().getErrorText());
		// A failed query yields an empty event list rather than null.
		assertTrue(parser.getAuditEvents().isEmpty());
	}
}
