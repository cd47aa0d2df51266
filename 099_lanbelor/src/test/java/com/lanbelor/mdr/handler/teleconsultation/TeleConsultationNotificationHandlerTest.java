/*
 * Starts a socket listener acting as the HIS and a host whose XDS service runs
 * TeleConsultationNotificationHandler. The handler's feed, notification and query HL7 v2 clients
 * all point at that listener, and its PdqV3Client is configured with a fixed ids list. submit
 * posts the example Provide and Register request as a multipart SOAP 1.2 message, with an XOP
 * include in place of the document and the XDW workflow as the attachment. The listener records
 * every message. It answers QBP queries with a response carrying V-123 in PV1 and M-456 in ZBE,
 * and everything else with an ACK. The test expects an ADT^A05 with both values and an ORM^O01
 * with the patient id, the workflow instance id and the comments.
 */
package com.lanbelor.mdr.handler.teleconsultation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.hl7v2.llp.MinLLPReader;
import ca.uhn.hl7v2.llp.MinLLPWriter;

import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.hl7.v2.client.COBClassModelHL7V2Client;
import com.lanbelor.susi.hl7.v2.srv.COBClassModelHL7V2Server;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.xds.COBClassModelXDS;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The teleconsultation job: a submitted XDW workflow document of a patient of the HIS domain is
 * announced to the HIS (an MLLP receiver here that answers the visit and movement queries) as an
 * ADT and an ORM message.
 */
class TeleConsultationNotificationHandlerTest {

	/**
	 * Minimal workflow document. Its instance id is expected in OBR-2 of the ORM and its comments
	 * text in the OBR, while the other task fields go unchecked.
	 */
	private static final String XDW = "<XDW.WorkflowDocument xmlns='urn:ihe:iti:xdw:2011'><workflowInstanceID>urn:oid:1.2.3.77</workflowInstanceID>"
			+ "<TaskList><XDWTask><taskData><taskDetails><notificationRecipients>Dr Who</notificationRecipients></taskDetails>"
			+ "<description>1.2.3.4.5.6.7</description><input><part name='xdw'><title>CT head</title></part></input>"
			+ "<comments>please report</comments></taskData></XDWTask></TaskList></XDW.WorkflowDocument>";

	@Test
	void workflowDocumentIsAnnouncedToTheHis(@TempDir Path dir) throws Exception {
		// Copy-on-write because reader threads append to the list while the test thread streams
		// over it.
		List<String> received = new CopyOnWriteArrayList<String>();
		try (ServerSocket his = new ServerSocket(0)) {
			Thread receiver = new Thread(() -> {
				try {
					while (true) {
						// Each accepted connection gets its own reader thread, which leaves the
						// accept loop free for the next client.
						Socket s = his.accept();
						// each client keeps its connection: one reader each
						Thread reader = new Thread(() -> {
							try {
								String msg;
								// A new MinLLPReader reads each message from the same stream.
								// getMessage returns null when the client closes, which ends this
								// reader.
								while ((msg = new MinLLPReader(s.getInputStream()).getMessage()) != null) {
									received.add(msg);
									// QBP queries get an RSP_K11 with an accepting MSA, a PV1
									// holding V-123 and a ZBE holding M-456. Every other message
									// gets a plain ACK.
									String rsp = msg.contains("|QBP^") ? "MSH|^~\\&|HIS|HIS|MDR|MDR|20240101||RSP^K11^RSP_K11|2|P|2.5\rMSA|AA|1\rQAK|1|OK\r"
											+ "PV1|1|I|||||||||||||||||V-123\rZBE|M-456\r" : "MSH|^~\\&|HIS|HIS|MDR|MDR|20240101||ACK|2|P|2.5\rMSA|AA|1\r";
									new MinLLPWriter(s.getOutputStream()).writeMessage(rsp);
								}
							} catch (Exception e) {
								// the client closed
							}
						});
						// Daemon threads keep connections still open at the end of the test from
						// holding the JVM.
						reader.setDaemon(true);
						reader.start();
					}
				} catch (Exception e) {
					// the receiver closed
				}
			});
			receiver.setDaemon(true);
			receiver.start();
			// All three clients share this host and port, so feeds, notifications and queries all
			// reach the one listener.
			String client = "host='localhost' port='" + his.getLocalPort() + "'";
			// %1$s reuses the single argument for both the extension and the assigning authority
			// name.
			String ii = "root='1.2.3.9' extension='%1$s' assigningAuthorityName='%1$s'";
			Path file = dir.resolve("SusiMDRTele.xml");
			Files.writeString(file, "<SusiCfg key='SusiMDRTele'><XdsService key='tele' host='localhost' port='0' path='/xds'>"
					+ "<Handler key='tele' executionClass='com.lanbelor.mdr.handler.teleconsultation.TeleConsultationNotificationHandler'>"
					+ "<PdqV3Client key='pdqClient'><Resource key='p' ids='4711^^^&amp;1.2.3.4.5&amp;ISO|1234010180^^^&amp;1.2.40.0.10.1.4.3.1&amp;ISO'/></PdqV3Client>"
					+ "<HL7V2Client key='feedClient' " + client + "/><HL7V2Client key='notificationClient' " + client + "/><HL7V2Client key='queryClient' " + client + "/>"
					+ "<Domain key='sourceDomain' domain='1.2.3.4.5'/><Domain key='svnrDomain' domain='1.2.40.0.10.1.4.3.1'/><Domain key='visitDomain' domain='1.2.3.4.6'/>"
					+ "<ValueResolver key='targetLocation' value='RAD'/><ValueResolver key='targetLocationStatus' value='A'/>"
					+ "<ValueResolver key='encounterIDQueryResolver' value='E-1'/><ValueResolver key='kisIDQueryResolver' value='K-1'/>"
					+ "<II key='sendingDeviceId' " + String.format(ii, "MDR") + "/><II key='sendingOrganizationId' " + String.format(ii, "MDRORG") + "/>"
					+ "<II key='receivingDeviceId' " + String.format(ii, "HIS") + "/><II key='receivingOrganizationId' " + String.format(ii, "HOSP") + "/>"
					+ "</Handler></XdsService></SusiCfg>");
			COBClassModelXDS.init();
			COBClassModelHl7Client.init();
			COBClassModelHL7V2Client.init();
			COBClassModelHL7V2Server.init();
			Domains.init();
			SusiMain<SusiBaseService> host = new SusiMain<SusiBaseService>(new String[] {file.toString()}, SusiBaseService.class, "SusiMDRTele");
			host.start();
			try {
				int port = host.services().stream().filter(s -> s instanceof SusiHttpService).map(s -> ((SusiHttpService) s).port()).findFirst().get();
				HttpResponse<String> rsp = submit(port);
				assertTrue(rsp.body().contains("ResponseStatusType:Success"), rsp.body());
				// Read without waiting. Each message is added before its answer is written, and
				// findFirst().get() throws if no ADT is present.
				String adt = received.stream().filter(m -> m.contains("|ADT^A05")).findFirst().get();
				String orm = received.stream().filter(m -> m.contains("|ORM^O01")).findFirst().get();
				// The ADT must repeat the visit and movement values from the listener's query
				// response, which shows the handler used that response.
				assertTrue(adt.contains("V-123") && adt.contains("ZBE|M-456"), adt);
				assertTrue(segment(orm, "PID").contains("4711"), orm);
				// OBR is not MSH, so the split index equals the field number and index 2 is OBR-2.
				assertEquals("urn:oid:1.2.3.77", segment(orm, "OBR").split("\\|")[2]);
				assertTrue(segment(orm, "OBR").contains("please report"), orm);
			} finally {
				host.stop();
			}
		}
	}

	/**
	 * Returns the whole first segment with that name, or an empty string so contains checks fail
	 * instead of throwing.
	 */
	private static String segment(String msg, String name) {
		for (String seg : msg.split("\r"))
			if (seg.startsWith(name + "|")) return seg;
		return "";
	}

	private static HttpResponse<String> submit(int port) throws Exception {
		// The example's inline document content is replaced by an XOP include referencing content
		// id xdw@mdr, so the document travels as the attachment added below.
		String body = Files.readString(Path.of("099_lanbelor/example/pnr.xml"), StandardCharsets.UTF_8).replaceFirst("<\\?xml[^>]*>", "")
				.replace("PGRvYy8+", "<xop:Include xmlns:xop='http://www.w3.org/2004/08/xop/include' href='cid:xdw@mdr'/>");
		SOAPMessage msg = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		// Namespace-aware parsing keeps the body elements' namespaces when the document is added
		// to the SOAP body.
		msg.getSOAPBody().addDocument(f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))));
		AttachmentPart part = msg.createAttachmentPart();
		byte[] xdw = XDW.getBytes(StandardCharsets.UTF_8);
		part.setRawContentBytes(xdw, 0, xdw.length, "text/xml");
		// The Content-ID header takes angle brackets, while the cid: reference in the include
		// omits them.
		part.setContentId("<xdw@mdr>");
		msg.addAttachmentPart(part);
		// saveChanges builds the multipart MIME headers, including the boundary, before writeTo
		// and getMimeHeaders read them.
		msg.saveChanges();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		msg.writeTo(out);
		// The content type, with its boundary, comes from the message, and the SOAP action is
		// appended as a parameter. Joining covers a header that has several values.
		String contentType = String.join(", ", msg.getMimeHeaders().getHeader("Content-Type")) + "; action=\"urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b\"";
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/xds/")).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofByteArray(out.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
	}
}
