/*
 * Serves SOAP 1.2 over the JDK HttpServer. Each request body is parsed as a namespace-aware DOM,
 * and the first element in the SOAP Body is unmarshalled as a PRPAIN201305UV02 query and added to
 * received. The query is answered with a PRPAIN201306UV02 that answer builds and envelope wraps. A
 * single context at / handles every path, and the only path-dependent step is whether the path
 * ends in /xcpd. Any exception while parsing, casting or building the answer becomes a SOAP Fault
 * with status 500. The constructor starts the server and close stops it.
 */
package com.lanbelor.ehr.base.plugin.pdqconsumer;

import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.datatype.creators.NameCreator;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.EnFamily;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Agent;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Device;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Organization;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Acknowledgement;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01TargetMessage;
import com.lanbelor.hl7v3.ws.common.MFMIMT700711UV01QueryAck;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Person;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.JAXBElement;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Test stand-in of the HL7 v3 PDQ supplier and XCPD responding gateway (JDK HTTP server on
 * 127.0.0.1, a free port): answers a find candidates query from its data with one patient named as
 * asked, ids "P-" + family name in 1.2.3.4.1 (HOSP) and "X-" + family name in 1.2.3.4.2 (XDS). Path
 * /xcpd answers as the gateway of community 2.16.99.1 (its sender organisation). The family name
 * "Fault" gets an application error (AE) with the reason code (trigger) "QE-DEMO" and no patient.
 */
public class PdqSupplierStandIn implements AutoCloseable {

	/**
	 * Used both to find the Body of incoming requests and to build the envelope of replies.
	 */
	private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

	private final HttpServer server;
	/** The queries received, in order. */
	public final List<PRPAIN201305UV02> received = new CopyOnWriteArrayList<PRPAIN201305UV02>();

	public PdqSupplierStandIn() throws Exception {
		// Port 0 lets the system choose a free port, which url() reads back, and a backlog of 0
		// takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] answer;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
				// Only the first Body element is used; a request without one throws here and gets
				// the Fault reply.
				Element body = (Element) request.getElementsByTagNameNS(SOAP12, "Body").item(0);
				// Skips whitespace text and other non-element nodes before the message; a Body
				// with no element child runs into null, throws, and likewise gets the Fault.
				Node first = body.getFirstChild();
				while (!(first instanceof Element))
					first = first.getNextSibling();
				Object message = MarshallerProvider.getPixManagerUnmarshaller().unmarshal(first);
				// The unmarshaller may return the message itself or a JAXBElement that wraps it.
				// Any message that is not a PRPAIN201305UV02 fails this cast and is answered with
				// the Fault.
				PRPAIN201305UV02 query = (PRPAIN201305UV02) (message instanceof JAXBElement ? ((JAXBElement<?>) message).getValue() : message);
				// The query is recorded before its answer is built, so it stays in received even
				// when building the answer fails.
				received.add(query);
				answer = envelope(answer(query, exchange.getRequestURI().getPath().endsWith("/xcpd")));
				exchange.getResponseHeaders().add("Content-Type", "application/soap+xml; charset=UTF-8");
				// The byte array is complete at this point, so its exact length is sent as the
				// content length.
				exchange.sendResponseHeaders(200, answer.length);
			} catch (Exception e) {
				// The exception's toString becomes the Fault's reason text, and the reply goes out
				// with status 500.
				answer = ("<soap:Envelope xmlns:soap=\"" + SOAP12 + "\"><soap:Body><soap:Fault><soap:Reason><soap:Text>" + e
						+ "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(500, answer.length);
			}
			// Closing the response stream completes the exchange.
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	public String url(String path) {
		return "http://localhost:" + server.getAddress().getPort() + "/" + path;
	}

	@Override
	public void close() {
		// A delay of 0 stops the server without waiting for exchanges still in progress.
		server.stop(0);
	}

	/**
	 * Marshals the message straight into a new SOAP 1.2 Body element and then serializes the
	 * document with an identity Transformer. Its default XML output encoding, UTF-8, matches the
	 * Content-Type the handler sets.
	 */
	private static byte[] envelope(Object message) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().newDocument();
		Element envelope = document.createElementNS(SOAP12, "soap:Envelope");
		document.appendChild(envelope);
		Element body = document.createElementNS(SOAP12, "soap:Body");
		envelope.appendChild(body);
		MarshallerProvider.getPixManagerMarshaller().marshal(message, body);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.xml.transform.TransformerFactory.newInstance().newTransformer()
				.transform(new javax.xml.transform.dom.DOMSource(document), new javax.xml.transform.stream.StreamResult(out));
		return out.toByteArray();
	}

	private static CS cs(String code) {
		CS cs = new CS();
		cs.setCode(code);
		return cs;
	}

	/**
	 * Reads the family from the EnFamily parts of the first value of the first livingSubjectName
	 * parameter, and the last such part wins. A query with no name parameter throws and gets the
	 * Fault. A name with no family part leaves family null, so the ids become P-null and X-null.
	 */
	private static PRPAIN201306UV02 answer(PRPAIN201305UV02 query, boolean gateway) throws Exception {
		EN asked = query.getControlActProcess().getQueryByParameter().getParameterList().getLivingSubjectName().get(0).getValue().get(0);
		String family = null;
		for (Object part : asked.getContent())
			if (part instanceof JAXBElement && ((JAXBElement<?>) part).getValue() instanceof EnFamily)
				family = ((EnFamily) ((JAXBElement<?>) part).getValue()).getValue();
		boolean fault = "Fault".equals(family);
		PRPAIN201306UV02 answer = new PRPAIN201306UV02();
		// System.nanoTime as the extension gives consecutive answers different ids.
		answer.setId(IdentifierCreator.createIdentifier("1.2.3.100", String.valueOf(System.nanoTime()), null));
		MCCIMT000300UV01TargetMessage target = new MCCIMT000300UV01TargetMessage();
		// The target message carries the query's id, which ties the acknowledgement to the request
		// it answers.
		target.setId(query.getId());
		MCCIMT000300UV01Acknowledgement ack = new MCCIMT000300UV01Acknowledgement();
		ack.setTypeCode(cs(fault ? "AE" : "AA"));
		ack.setTargetMessage(target);
		answer.getAcknowledgement().add(ack);
		if (gateway) {
			MCCIMT000100UV01Organization organization = new MCCIMT000100UV01Organization();
			organization.getId().add(IdentifierCreator.createIdentifier("2.16.99.1", null, null));
			MCCIMT000100UV01Agent agent = new MCCIMT000100UV01Agent();
			agent.setRepresentedOrganization(organization);
			MCCIMT000100UV01Device device = new MCCIMT000100UV01Device();
			device.getId().add(IdentifierCreator.createIdentifier("2.16.99.1.1", null, null));
			device.setAsAgent(agent);
			MCCIMT000100UV01Sender sender = new MCCIMT000100UV01Sender();
			sender.setDevice(device);
			answer.setSender(sender);
		}
		PRPAIN201306UV02.ControlActProcess controlActProcess = new PRPAIN201306UV02.ControlActProcess();
		MFMIMT700711UV01QueryAck queryAck = new MFMIMT700711UV01QueryAck();
		// The query id is echoed so that the answer matches its query.
		queryAck.setQueryId(query.getControlActProcess().getQueryByParameter().getQueryId());
		queryAck.setQueryResponseCode(cs(fault ? "AE" : "OK"));
		controlActProcess.setQueryAck(queryAck);
		// The error branch adds the reason code and no subject, so the answer carries no patient.
		if (fault) {
			CE reason = new CE();
			reason.setCode("QE-DEMO");
			reason.setCodeSystem("1.2.3.100.9");
			controlActProcess.getReasonCode().add(reason);
		} else {
			PRPAMT201301UV02Person person = new PRPAMT201301UV02Person();
			// Only the family name follows the query; the given name is fixed.
			person.getName().add((PN) NameCreator.createName(family, "Erika", null, null, null, null, null, null, false, null, PN.class));
			PRPAMT201310UV02Patient patient = new PRPAMT201310UV02Patient();
			patient.getId().add(IdentifierCreator.createIdentifier("1.2.3.4.1", "P-" + family, "HOSP"));
			patient.getId().add(IdentifierCreator.createIdentifier("1.2.3.4.2", "X-" + family, "XDS"));
			patient.setPatientPerson(ObjectFactories.pixmanagerObjectFactory.createPRPAMT201310UV02PatientPatientPerson(person));
			PRPAIN201306UV02.Subject2 subject2 = new PRPAIN201306UV02.Subject2();
			subject2.setPatient(patient);
			PRPAIN201306UV02.RegistrationEvent event = new PRPAIN201306UV02.RegistrationEvent();
			event.setSubject1(subject2);
			PRPAIN201306UV02.Subject1 subject = new PRPAIN201306UV02.Subject1();
			subject.setRegistrationEvent(event);
			controlActProcess.getSubject().add(subject);
		}
		answer.setControlActProcess(controlActProcess);
		return answer;
	}
}
