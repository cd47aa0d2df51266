/*
 * Runs a validation host end to end and returns what it audits. validate writes a host
 * configuration into a temporary directory and binds a loopback UDP socket on the audit repository
 * client's configured port. It then starts the host and posts a SOAP 1.2 message that carries the
 * document as an attachment. Finally it returns the text of the one audit datagram it receives.
 * The two tests look in that text for the outcome indicator, the participant object IDs and a
 * schematron message.
 */
package com.lanbelor.mdr.handler.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.xds.COBClassModelXDS;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The attachment validation job: a submitted document is validated (XML schema and schematron) in
 * the background and the outcome audited to the audit repository (a syslog receiver on the port of
 * the audit repository client's configuration here).
 */
class AttachmentValidationHandlerTest {

	/**
	 * The path is relative to the working directory, so the tests must run from the directory that
	 * holds the module folder; the schema and schematron paths are built from it.
	 */
	private static final String DIR = "099_lanbelor/src/test/resources/validation/";

	/**
	 * Binds the audit socket before the host starts, so a datagram sent once the submission is
	 * accepted already has a listener.
	 */
	private static String validate(Path dir, String document) throws Exception {
		Path file = dir.resolve("SusiMDRValidation.xml");
		// Port 0 lets the host take a free port, which is read back after start. The
		// ValueValidator pattern .* matches any value, and the audit handler is nested inside the
		// validation handler.
		Files.writeString(file, "<SusiCfg key='SusiMDRValidation'><XdsService key='validation' host='localhost' port='0' path='/xds'>"
				+ "<Handler key='validation' executionClass='com.lanbelor.mdr.handler.validation.AttachmentValidationHandler' threadNumber='1'>"
				+ "<Resource key='validators'><Resource key='letter' schemaFile='" + DIR + "document.xsd' schematronFile='" + DIR + "document.sch'>"
				+ "<ValueValidator key='all' value='.*'/></Resource></Resource>"
				+ "<Handler key='audit' executionClass='com.lanbelor.susi.security.handler.SusiAuditHandler' keyPrefix='ADM_CDA_VAL_' eventID='110106'/>"
				+ "</Handler></XdsService></SusiCfg>");
		// Runs before SusiMain reads the file, which uses the XdsService element.
		COBClassModelXDS.init();
		try (DatagramSocket audits = new DatagramSocket(com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration.getInstance().getPort(), InetAddress.getLoopbackAddress())) {
			// receive waits at most 20 seconds and then throws SocketTimeoutException, which fails
			// the test.
			audits.setSoTimeout(20000);
			SusiMain<SusiBaseService> host = new SusiMain<SusiBaseService>(new String[] {file.toString()}, SusiBaseService.class, "SusiMDRValidation");
			host.start();
			try {
				// The real port is only known once the host has started. It is taken from the
				// first SusiHttpService, and get() throws if there is none.
				int port = host.services().stream().filter(s -> s instanceof SusiHttpService).map(s -> ((SusiHttpService) s).port()).findFirst().get();
				// 202 means the request was accepted, and the validation outcome only shows up
				// later in the audit datagram.
				assertEquals(202, submit(port, document));
				// A 65536-byte buffer is large enough for any UDP datagram; the text is cut to the
				// received length.
				DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
				audits.receive(packet);
				return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
			} finally {
				// Stopping the host in finally means a failed assertion or a receive timeout does
				// not leave it running.
				host.stop();
			}
		}
	}

	@Test
	void validDocumentIsAuditedAsSuccess(@TempDir Path dir) throws Exception {
		String audit = validate(dir, "<ClinicalDocument xmlns='urn:hl7-org:v3'><title>Discharge letter</title></ClinicalDocument>");
		assertTrue(audit.contains("EventOutcomeIndicator=\"0\""), audit);
	}

	@Test
	void findingsOfSchemaAndSchematronAreAudited(@TempDir Path dir) throws Exception {
		String audit = validate(dir, "<ClinicalDocument xmlns='urn:hl7-org:v3'><title>Lab report</title><author/></ClinicalDocument>");
		// The second document adds an empty author element and a different title. It must produce
		// findings from both the schema and the schematron, each audited as a participant object.
		assertTrue(audit.contains("EventOutcomeIndicator=\"4\""), audit);
		assertTrue(audit.contains("ParticipantObjectID=\"XSD\"") && audit.contains("ParticipantObjectID=\"SCH\""), audit);
		assertTrue(audit.contains("The title is not Discharge letter"), audit);
	}

	/**
	 * Builds the Provide and Register request from the example pnr.xml. The XML declaration is
	 * stripped so that the text can be parsed into the SOAP body as a document. A fixed string is
	 * replaced by an XOP include that refers to content ID doc@mdr, and the attachment part
	 * created below carries that ID.
	 */
	private static int submit(int port, String document) throws Exception {
		String body = Files.readString(Path.of("099_lanbelor/example/pnr.xml"), StandardCharsets.UTF_8).replaceFirst("<\\?xml[^>]*>", "")
				.replace("PGRvYy8+", "<xop:Include xmlns:xop='http://www.w3.org/2004/08/xop/include' href='cid:doc@mdr'/>");
		SOAPMessage msg = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		msg.getSOAPBody().addDocument(f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))));
		AttachmentPart part = msg.createAttachmentPart();
		byte[] bytes = document.getBytes(StandardCharsets.UTF_8);
		part.setRawContentBytes(bytes, 0, bytes.length, "text/xml");
		part.setContentId("<doc@mdr>");
		msg.addAttachmentPart(part);
		msg.saveChanges();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		msg.writeTo(out);
		// The SOAP action is sent as the action parameter of the Content-Type header. getHeader
		// returns an array, so its values are joined.
		String contentType = String.join(", ", msg.getMimeHeaders().getHeader("Content-Type")) + "; action=\"urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b\"";
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/xds/")).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofByteArray(out.toByteArray())).build(), java.net.http.HttpResponse.BodyHandlers.ofString()).statusCode();
	}
}
