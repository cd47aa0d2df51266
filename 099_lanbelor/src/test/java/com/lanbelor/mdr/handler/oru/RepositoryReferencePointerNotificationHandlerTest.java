/*
 * Before each test, starts an XDS registry server, an MLLP listener on a free port, and a host
 * whose XDS service runs RepositoryReferencePointerNotificationHandler. The handler forwards to
 * that registry and notifies the listener as its only HL7 v2 subscriber. submit posts the example
 * Provide and Register request in a SOAP 1.2 envelope, optionally with a replace association. The
 * listener queues each message it reads and acknowledges it, and the tests poll that queue with
 * timeouts. A submission yields one ORU with OBR-25 F, a replacement yields F for the new document
 * and S for the replaced one, and a refused resubmission yields none.
 */
package com.lanbelor.mdr.handler.oru;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.hl7v2.llp.MinLLPReader;
import ca.uhn.hl7v2.llp.MinLLPWriter;

import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.hl7.v2.client.COBClassModelHL7V2Client;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.xds.COBClassModelXDS;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ORU notification job: Provide and Register requests through an XDS service whose handler
 * forwards them to the registry (the stand-in) and notifies an HL7 v2 subscriber (an MLLP receiver
 * here) of the submitted and the replaced documents.
 */
class RepositoryReferencePointerNotificationHandlerTest {

	private XdsRegistryStandIn registry;
	private ServerSocket subscriber;
	/**
	 * The listener thread adds to this queue and the tests drain it; poll blocks until a message
	 * arrives asynchronously or the timeout ends.
	 */
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	private SusiMain<SusiBaseService> host;
	private int port;

	@BeforeEach
	void start(@TempDir Path dir) throws Exception {
		registry = new XdsRegistryStandIn(0);
		subscriber = new ServerSocket(0);
		// Serves one connection after another. Each message read is queued and then answered with
		// a fixed ACK so the sending client can go on. Any exception, such as accept failing once
		// stop() closes the socket, ends the thread.
		Thread receiver = new Thread(() -> {
			try {
				while (true) {
					Socket s = subscriber.accept();
					String msg;
					// getMessage returns null when the peer closes the stream, which ends this
					// connection and goes back to accept.
					while ((msg = new MinLLPReader(s.getInputStream()).getMessage()) != null) {
						received.add(msg);
						new MinLLPWriter(s.getOutputStream()).writeMessage("MSH|^~\\&|HIS|HIS|MDR|MDR|20240101||ACK|1|P|2.5\rMSA|AA|1\r");
					}
				}
			} catch (Exception e) {
				// the receiver closed
			}
		});
		// A daemon thread blocked in accept cannot keep the JVM alive.
		receiver.setDaemon(true);
		receiver.start();
		// The two %s take the extension and the assigning authority name, in that order.
		String ii = "root='1.2.3.9' extension='%s' assigningAuthorityName='%s'";
		// The his subscriber's hl7v2Client points at the listener's port, and
		// errorIfUUIDNotFoundInRegistry is set to true.
		String cfg = "<SusiCfg key='SusiMDRTest'><XdsService key='ORU' host='localhost' port='0' path='/xds' device='SusiMDR'>"
				+ "<Handler key='oru' executionClass='com.lanbelor.mdr.handler.oru.RepositoryReferencePointerNotificationHandler'>"
				+ "<WSE key='forwardEndpoint' url='" + registry.url() + "'/>"
				+ "<Domains key='sourceDomains'><Domain key='local' domain='1.2.3.4.5'/></Domains>"
				+ "<Resource key='ReferenceNotificationConfiguration' errorIfUUIDNotFoundInRegistry='true'>"
				+ "<WSE key='registryEndpoint' url='" + registry.url() + "'/>"
				+ "<Resource key='ORUContent'><II key='senderDevice' " + String.format(ii, "MDR", "MDR") + "/>"
				+ "<II key='senderOrganization' " + String.format(ii, "MDRORG", "MDRORG") + "/>"
				+ "<Domain key='svnrDomain' domain='1.2.40.0.10.1.4.3.1'/></Resource>"
				+ "<Resource key='ORUSubscribers'><Resource key='his'>"
				+ "<HL7V2Client key='hl7v2Client' host='localhost' port='" + subscriber.getLocalPort() + "'/>"
				+ "<II key='deviceId' " + String.format(ii, "HIS", "HIS") + "/><II key='organizationId' " + String.format(ii, "HOSP", "HOSP") + "/>"
				+ "</Resource></Resource></Resource></Handler></XdsService></SusiCfg>";
		Path file = dir.resolve("SusiMDRTest.xml");
		Files.writeString(file, cfg);
		COBClassModelXDS.init();
		COBClassModelHl7Client.init();
		COBClassModelHL7V2Client.init();
		Domains.init();
		host = new SusiMain<SusiBaseService>(new String[] {file.toString()}, SusiBaseService.class, "SusiMDRTest");
		host.start();
		// Because of port='0', the bound port is read back from the started HTTP service.
		port = host.services().stream().filter(s -> s instanceof SusiHttpService).map(s -> ((SusiHttpService) s).port()).findFirst().get();
	}

	@AfterEach
	void stop() throws Exception {
		// The host stops first. Closing the listener socket then makes accept throw, which ends
		// the receiver thread, and the registry is closed last.
		host.stop();
		subscriber.close();
		registry.close();
	}

	/**
	 * Reads the example relative to the working directory, drops its XML declaration so it can sit
	 * inside the envelope, and replaces every 4711 with id. When replaced is given, the REPLACED
	 * marker becomes an RPLC association from the new document to the earlier one. For example, id
	 * 4712 and replaced 4711 give a source ending 4712 and a target ending 4711.
	 */
	private String submit(String id, String replaced) throws Exception {
		String body = Files.readString(Path.of("099_lanbelor/example/pnr.xml"), StandardCharsets.UTF_8)
				.replaceFirst("<\\?xml[^>]*>", "").replace("4711", id);
		if (replaced != null)
			body = body.replace("<!--REPLACED-->", "<rim:Association id='urn:uuid:33333333-0001-4000-8000-00000000" + id + "' associationType='urn:ihe:iti:2007:AssociationType:RPLC'"
					+ " sourceObject='urn:uuid:22222222-0000-4000-8000-00000000" + id + "' targetObject='urn:uuid:22222222-0000-4000-8000-00000000" + replaced + "'/>");
		String soap = "<env:Envelope xmlns:env='http://www.w3.org/2003/05/soap-envelope'><env:Body>" + body + "</env:Body></env:Envelope>";
		HttpResponse<String> rsp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/xds/"))
				.header("Content-Type", "application/soap+xml; charset=UTF-8; action=\"urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b\"")
				.POST(HttpRequest.BodyPublishers.ofString(soap)).build(), HttpResponse.BodyHandlers.ofString());
		return rsp.body();
	}

	/**
	 * Splits segments on carriage returns and fields on pipes, and the limit -1 keeps empty
	 * trailing fields. MSH counts its own separator as MSH-1, so MSH-9 is index 8. In
	 * "MSH|^~\&|HIS|HIS|MDR|MDR|x||ACK", that index holds ACK. Returns null when no segment has
	 * the name.
	 */
	private static String field(String msg, String segment, int field) {
		for (String seg : msg.split("\r"))
			if (seg.startsWith(segment + "|")) return seg.split("\\|", -1)[segment.equals("MSH") ? field - 1 : field];
		return null;
	}

	@Test
	void submissionNotifiesTheSubscriber() throws Exception {
		assertTrue(submit("4711", null).contains("ResponseStatusType:Success"));
		String oru = received.poll(20, TimeUnit.SECONDS);
		assertEquals("ORU^R01^ORU_R01", field(oru, "MSH", 9));
		assertTrue(field(oru, "PID", 3).contains("4711"), oru);
		// Only the first ten characters of PID-5 are compared, which are the family and given name
		// components, so any further components are ignored.
		assertEquals("Muster^Max", field(oru, "PID", 5).substring(0, 10));
		// The first submission's document is notified with result status F.
		assertEquals("F", field(oru, "OBR", 25));
	}

	@Test
	void replacedDocumentIsNotifiedDeprecated() throws Exception {
		submit("4711", null);
		// Drains the first submission's notification so the next polls see only the replacement's
		// two messages.
		received.poll(20, TimeUnit.SECONDS);
		assertTrue(submit("4712", "4711").contains("ResponseStatusType:Success"));
		String first = received.poll(20, TimeUnit.SECONDS);
		String second = received.poll(20, TimeUnit.SECONDS);
		// The two notifications may arrive in either order, so they are told apart by their
		// OBR-25.
		String replaced = field(first, "OBR", 25).equals("S") ? first : second;
		String submitted = replaced == first ? second : first;
		assertEquals("S", field(replaced, "OBR", 25));
		// submit put 4711 into the earlier document's ids and 4712 into the new one's, which tells
		// the replaced document from the submitted one.
		assertTrue(replaced.contains("1.2.3.4.1.4711"), replaced);
		assertEquals("F", field(submitted, "OBR", 25));
		assertTrue(submitted.contains("1.2.3.4.1.4712"), submitted);
	}

	@Test
	void failedSubmissionNotifiesNobody() throws Exception {
		submit("4711", null);
		received.poll(20, TimeUnit.SECONDS);
		// the same submission set again: the registry refuses it
		assertTrue(submit("4711", null).contains("Failure"));
		// Three seconds bound the wait that shows no notification follows the refused submission.
		assertNull(received.poll(3, TimeUnit.SECONDS));
	}
}
