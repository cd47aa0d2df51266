package com.lanbelor.hl7.server.v2v3bridge;

import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.datatype.creators.NameCreator;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Acknowledgement;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01TargetMessage;
import com.lanbelor.hl7v3.ws.common.MFMIMT700711UV01QueryAck;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Person;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import com.lanbelor.hl7v3.ws.common.TransmissionWrapper;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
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
 * Test stand-in of the HL7 v3 PIX / PDQ / patient encounter services the bridge calls (JDK HTTP
 * server on 127.0.0.1, a free port): answers each SOAP request from its data. A get identifiers
 * query gets the asked id and a second id (extension + "-B" in domain 1.2.3.99); a find candidates
 * query one patient named as asked (id "P-" + family name in domain 1.2.3.4); every other message
 * an accept acknowledgement (AA) of it.
 */
public class V3ManagerStandIn implements AutoCloseable {

	private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

	private final HttpServer server;
	/** The messages received, in order. */
	public final List<Object> received = new CopyOnWriteArrayList<Object>();

	public V3ManagerStandIn() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] answer;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
				Element body = (Element) request.getElementsByTagNameNS(SOAP12, "Body").item(0);
				Node first = body.getFirstChild();
				while (!(first instanceof Element)) {
					first = first.getNextSibling();
				}
				Object message = MarshallerProvider.getPixManagerUnmarshaller().unmarshal(first);
				received.add(message instanceof JAXBElement ? ((JAXBElement<?>) message).getValue() : message);
				answer = envelope(answer(message instanceof JAXBElement ? (Message) ((JAXBElement<?>) message).getValue() : (Message) message));
				exchange.getResponseHeaders().add("Content-Type", "application/soap+xml; charset=UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
			} catch (Exception e) {
				answer = ("<soap:Envelope xmlns:soap=\"" + SOAP12 + "\"><soap:Body><soap:Fault><soap:Reason><soap:Text>" + e + "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>")
						.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(500, answer.length);
			}
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/pixpdq";
	}

	@Override
	public void close() {
		server.stop(0);
	}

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

	private static INT quantity(int value) {
		INT quantity = new INT();
		quantity.setValue(BigInteger.valueOf(value));
		return quantity;
	}

	private static <T extends TransmissionWrapper> T acknowledged(T answer, Message request) {
		answer.setId(IdentifierCreator.createIdentifier("1.2.3.100", String.valueOf(System.nanoTime()), null));
		MCCIMT000300UV01TargetMessage target = new MCCIMT000300UV01TargetMessage();
		target.setId(request.getId());
		MCCIMT000300UV01Acknowledgement ack = new MCCIMT000300UV01Acknowledgement();
		ack.setTypeCode(cs("AA"));
		ack.setTargetMessage(target);
		answer.getAcknowledgement().add(ack);
		return answer;
	}

	private static Object answer(Message request) throws Exception {
		if (request instanceof PRPAIN201309UV02) {
			PRPAIN201309UV02 query = (PRPAIN201309UV02) request;
			II asked = query.getControlActProcess().getQueryByParameter().getParameterList().getPatientIdentifier().getValue().get(0);
			PRPAMT201310UV02Patient patient = new PRPAMT201310UV02Patient();
			patient.getId().add(asked);
			patient.getId().add(IdentifierCreator.createIdentifier("1.2.3.99", asked.getExtension() + "-B", "OTHER"));
			PRPAIN201310UV02.Subject2 subject2 = new PRPAIN201310UV02.Subject2();
			subject2.setPatient(patient);
			PRPAIN201310UV02.RegistrationEvent event = new PRPAIN201310UV02.RegistrationEvent();
			event.setSubject1(subject2);
			PRPAIN201310UV02.Subject1 subject = new PRPAIN201310UV02.Subject1();
			subject.setRegistrationEvent(event);
			MFMIMT700711UV01QueryAck queryAck = new MFMIMT700711UV01QueryAck();
			queryAck.setQueryId(query.getControlActProcess().getQueryByParameter().getQueryId());
			queryAck.setQueryResponseCode(cs("OK"));
			PRPAIN201310UV02.ControlActProcess controlActProcess = new PRPAIN201310UV02.ControlActProcess();
			controlActProcess.getSubject().add(subject);
			controlActProcess.setQueryAck(queryAck);
			PRPAIN201310UV02 answer = acknowledged(new PRPAIN201310UV02(), request);
			answer.setControlActProcess(controlActProcess);
			return answer;
		}
		if (request instanceof PRPAIN201305UV02) {
			PRPAIN201305UV02 query = (PRPAIN201305UV02) request;
			EN asked = query.getControlActProcess().getQueryByParameter().getParameterList().getLivingSubjectName().get(0).getValue().get(0);
			String family = ((JAXBElement<?>) asked.getContent().get(0)).getValue() instanceof com.lanbelor.hl7v3.ws.common.EnFamily
					? ((com.lanbelor.hl7v3.ws.common.EnFamily) ((JAXBElement<?>) asked.getContent().get(0)).getValue()).getValue() : null;
			PRPAMT201301UV02Person person = new PRPAMT201301UV02Person();
			person.getName().add((PN) NameCreator.createName(family, "Max", null, null, null, null, null, null, false, null, PN.class));
			PRPAMT201310UV02Patient patient = new PRPAMT201310UV02Patient();
			patient.getId().add(IdentifierCreator.createIdentifier("1.2.3.4", "P-" + family, "HOSP"));
			patient.setPatientPerson(ObjectFactories.pixmanagerObjectFactory.createPRPAMT201310UV02PatientPatientPerson(person));
			PRPAIN201306UV02.Subject2 subject2 = new PRPAIN201306UV02.Subject2();
			subject2.setPatient(patient);
			PRPAIN201306UV02.RegistrationEvent event = new PRPAIN201306UV02.RegistrationEvent();
			event.setSubject1(subject2);
			PRPAIN201306UV02.Subject1 subject = new PRPAIN201306UV02.Subject1();
			subject.setRegistrationEvent(event);
			MFMIMT700711UV01QueryAck queryAck = new MFMIMT700711UV01QueryAck();
			queryAck.setQueryId(query.getControlActProcess().getQueryByParameter().getQueryId());
			queryAck.setQueryResponseCode(cs("OK"));
			queryAck.setResultTotalQuantity(quantity(1));
			queryAck.setResultCurrentQuantity(quantity(1));
			queryAck.setResultRemainingQuantity(quantity(0));
			PRPAIN201306UV02.ControlActProcess controlActProcess = new PRPAIN201306UV02.ControlActProcess();
			controlActProcess.getSubject().add(subject);
			controlActProcess.setQueryAck(queryAck);
			PRPAIN201306UV02 answer = acknowledged(new PRPAIN201306UV02(), request);
			answer.setControlActProcess(controlActProcess);
			return answer;
		}
		return acknowledged(new MCCIIN000002UV01(), request);
	}
}
