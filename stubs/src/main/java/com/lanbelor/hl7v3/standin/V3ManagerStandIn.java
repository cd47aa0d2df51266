/*
 * Stand-in for the HL7 v3 PIX manager / PDQ supplier / patient encounter services (an outside server
 * the v2-to-v3 bridge of 124_lanbelor and 070_lanbelor's handlers call at http://localhost:8095/pixpdq;
 * the real one can't be had): a SOAP 1.2 endpoint on localhost (JDK HTTP server) that registers the
 * patients fed to it and answers PIX and PDQ queries from them.
 */
package com.lanbelor.hl7v3.standin;

import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.ED;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.EnFamily;
import com.lanbelor.hl7v3.ws.common.EnGiven;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Acknowledgement;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01AttentionLine;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01TargetMessage;
import com.lanbelor.hl7v3.ws.common.MFMIMT700711UV01QueryAck;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Person;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02QueryMatchObservation;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Subject;
import com.lanbelor.hl7v3.ws.common.TransmissionWrapper;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.JAXBElement;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The v3 services on http://localhost:&lt;port&gt;/pixpdq (port 0: a free one). A patient registry
 * feed (add, revise) registers its patient: its ids and person, joined to a registered patient that
 * shares an id; a merge drops the prior (obsolete) patient and gives its ids to the surviving one. A
 * get identifiers query (PRPA_IN201309UV02) is answered with all ids of the registered patient that
 * has the asked id (NF when none has); a find candidates query (PRPA_IN201305UV02) with the registered
 * patients that match every given parameter (id, family and given name, gender, birth time). Every
 * message gets an accept acknowledgement (AA) of it, sent as the device it was addressed to (the
 * receiver of the message; an XCPD query's names the responding gateway's home community).
 * <p>
 * As a master patient index it learns potential duplicates: a patient added (record added) that shares
 * no id with a registered patient but matches one on three of family name, given name, birth time and
 * gender is that one's potential duplicate, found now, with the status active. A find candidates query
 * with the duplicate management's attention lines (DBLMNG_START_DATE, DBLMNG_END_DATE, DUPLICATE_STATUS)
 * is answered with the potential duplicates of the patients that match its parameters (found in the
 * period, of the status), each with the status of the pair, its score and notes; a duplicates resolved
 * with the reason CHANGE_DUP_STATUS sets the status and notes (attention lines DUPLICATE_STATUS,
 * DUPLICATE_COMMENT) of the pairs of its patient with its prior patient (all its pairs when the prior
 * patient is the patient itself or not given) and merges nothing; one with the reason UNLINK takes the prior patient's ids
 * out of the registered patient that holds them, a patient of their own.
 */
public class V3ManagerStandIn implements AutoCloseable {

	private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

	private final HttpServer server;
	/** The messages received, in order. */
	public final List<Object> received = new CopyOnWriteArrayList<Object>();

	/** A registered patient: its ids and its person. */
	private static class Registered {
		final List<II> ids = new ArrayList<II>();
		JAXBElement<PRPAMT201301UV02Person> person;
	}

	/** The registered patients. */
	private final List<Registered> patients = new ArrayList<Registered>();

	/** A potential duplicate: the patient added later, the registered one it matched, when, how well, its status and notes. */
	private static class PotentialDuplicate {
		final Registered origin;
		final Registered duplicate;
		final String found = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		final int score;
		String status = "active";
		String notes;

		PotentialDuplicate(Registered origin, Registered duplicate, int score) {
			this.origin = origin;
			this.duplicate = duplicate;
			this.score = score;
		}
	}

	/** The potential duplicates found. */
	private final List<PotentialDuplicate> duplicates = new ArrayList<PotentialDuplicate>();

	/** Runs the stand-in on the given port: java com.lanbelor.hl7v3.standin.V3ManagerStandIn 8095 */
	public static void main(String[] args) throws Exception {
		V3ManagerStandIn standIn = new V3ManagerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
		System.out.println("HL7 v3 PIX/PDQ manager stand-in at " + standIn.url());
	}

	public V3ManagerStandIn() throws Exception {
		this(0);
	}

	public V3ManagerStandIn(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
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
		if (!request.getReceiver().isEmpty()) {
			// answered as the addressee: an XCPD responding gateway names its home community
			answer.setSender(new MCCIMT000100UV01Sender());
			answer.getSender().setDevice(request.getReceiver().get(0).getDevice());
		}
		return answer;
	}

	private static boolean same(II a, II b) {
		return a.getRoot() != null && a.getRoot().equals(b.getRoot()) && a.getExtension() != null && a.getExtension().equals(b.getExtension());
	}

	/** The registered patient that has one of the ids, or null. */
	private Registered find(List<II> ids) {
		for (Registered patient : patients) {
			for (II id : ids) {
				for (II known : patient.ids) {
					if (same(id, known)) {
						return patient;
					}
				}
			}
		}
		return null;
	}

	/** Registers a fed patient: joins it to the registered patient sharing an id, else adds it. */
	private Registered register(List<II> ids, JAXBElement<PRPAMT201301UV02Person> person) {
		Registered patient = find(ids);
		if (patient == null) {
			patient = new Registered();
			patients.add(patient);
		}
		for (II id : ids) {
			if (find(List.of(id)) != patient) {
				patient.ids.add(id);
			}
		}
		if (person != null) {
			patient.person = person;
		}
		return patient;
	}

	/** How well two patients' persons match: 25 for each of family name, given name, birth time and gender given alike. */
	private static int score(Registered a, Registered b) {
		if (a.person == null || b.person == null || a.person.getValue().getName().isEmpty() || b.person.getValue().getName().isEmpty()) {
			return 0;
		}
		PRPAMT201301UV02Person p = a.person.getValue();
		PRPAMT201301UV02Person q = b.person.getValue();
		int score = 0;
		for (Class<?> part : List.of(EnFamily.class, EnGiven.class)) {
			String known = part(p.getName().get(0), part);
			score += known != null && known.equalsIgnoreCase(part(q.getName().get(0), part)) ? 25 : 0;
		}
		score += p.getBirthTime() != null && q.getBirthTime() != null && p.getBirthTime().getValue() != null
				&& p.getBirthTime().getValue().equals(q.getBirthTime().getValue()) ? 25 : 0;
		score += p.getAdministrativeGenderCode() != null && q.getAdministrativeGenderCode() != null
				&& sameText(p.getAdministrativeGenderCode().getCode(), q.getAdministrativeGenderCode().getCode()) ? 25 : 0;
		return score;
	}

	/** The value of the message's attention line of the keyword, else null. */
	private static String attention(TransmissionWrapper message, String keyword) {
		for (MCCIMT000300UV01AttentionLine line : message.getAttentionLine()) {
			if (line.getKeyWordText() != null && keyword.equals(line.getKeyWordText().getCode()) && line.getValue() != null) {
				return line.getValue().getValue();
			}
		}
		return null;
	}

	/** The first family or given name part of a name, or null. */
	private static String part(EN name, Class<?> type) {
		for (Object content : name.getContent()) {
			Object value = content instanceof JAXBElement ? ((JAXBElement<?>) content).getValue() : content;
			if (type.isInstance(value)) {
				return value instanceof EnFamily ? ((EnFamily) value).getValue() : ((EnGiven) value).getValue();
			}
		}
		return null;
	}

	private static boolean sameText(String asked, String known) {
		return asked == null || asked.equalsIgnoreCase(known);
	}

	/** Whether a registered patient matches every given parameter of a find candidates query (an id without value constrains nothing). */
	private static boolean matches(Registered patient, com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter.ParameterList parameters) {
		PRPAMT201301UV02Person person = patient.person == null ? null : patient.person.getValue();
		for (com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter.LivingSubjectId id : parameters.getLivingSubjectId()) {
			for (II asked : id.getValue()) {
				if (asked.getExtension() != null && !asked.getExtension().isEmpty() && patient.ids.stream().noneMatch(known -> same(asked, known))) {
					return false;
				}
			}
		}
		for (com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter.LivingSubjectName name : parameters.getLivingSubjectName()) {
			for (EN asked : name.getValue()) {
				if (person == null || person.getName().stream().noneMatch(known -> sameText(part(asked, EnFamily.class), part(known, EnFamily.class))
						&& sameText(part(asked, EnGiven.class), part(known, EnGiven.class)))) {
					return false;
				}
			}
		}
		for (com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter.LivingSubjectAdministrativeGender gender : parameters.getLivingSubjectAdministrativeGender()) {
			for (com.lanbelor.hl7v3.ws.common.CE asked : gender.getValue()) {
				if (person == null || person.getAdministrativeGenderCode() == null || !sameText(asked.getCode(), person.getAdministrativeGenderCode().getCode())) {
					return false;
				}
			}
		}
		for (com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter.LivingSubjectBirthTime birth : parameters.getLivingSubjectBirthTime()) {
			for (com.lanbelor.hl7v3.ws.common.IVLTS asked : birth.getValue()) {
				if (asked.getValue() != null && (person == null || person.getBirthTime() == null || person.getBirthTime().getValue() == null
						|| !person.getBirthTime().getValue().startsWith(asked.getValue()))) {
					return false;
				}
			}
		}
		return true;
	}

	private synchronized Object answer(Message request) throws Exception {
		if (request instanceof PRPAIN201301UV02) {
			for (PRPAIN201301UV02.Subject1 subject : ((PRPAIN201301UV02) request).getControlActProcess().getSubject()) {
				boolean known = find(subject.getRegistrationEvent().getSubject1().getPatient().getId()) != null;
				Registered added = register(subject.getRegistrationEvent().getSubject1().getPatient().getId(), subject.getRegistrationEvent().getSubject1().getPatient().getPatientPerson());
				for (Registered registered : known ? List.<Registered>of() : patients) {
					if (registered != added && score(registered, added) >= 75) {
						duplicates.add(new PotentialDuplicate(registered, added, score(registered, added)));
					}
				}
			}
		}
		if (request instanceof PRPAIN201302UV02) {
			for (PRPAIN201302UV02.Subject1 subject : ((PRPAIN201302UV02) request).getControlActProcess().getSubject()) {
				register(subject.getRegistrationEvent().getSubject1().getPatient().getId(), subject.getRegistrationEvent().getSubject1().getPatient().getPatientPerson());
			}
		}
		if (request instanceof PRPAIN201304UV02 && ((PRPAIN201304UV02) request).getControlActProcess().getReasonCode().stream().anyMatch(c -> "CHANGE_DUP_STATUS".equals(c.getCode()))) {
			for (PRPAIN201304UV02.Subject1 subject : ((PRPAIN201304UV02) request).getControlActProcess().getSubject()) {
				Registered patient = find(subject.getRegistrationEvent().getSubject1().getPatient().getId());
				Registered other = null;
				for (PRPAIN201304UV02.ReplacementOf replacement : subject.getRegistrationEvent().getReplacementOf()) {
					other = find(replacement.getPriorRegistration().getSubject1().getPriorRegisteredRole().getId());
				}
				for (PotentialDuplicate pair : duplicates) {
					if ((pair.origin == patient || pair.duplicate == patient) && (other == null || other == patient || pair.origin == other || pair.duplicate == other)) {
						pair.status = attention((TransmissionWrapper) request, "DUPLICATE_STATUS") != null ? attention((TransmissionWrapper) request, "DUPLICATE_STATUS") : pair.status;
						pair.notes = attention((TransmissionWrapper) request, "DUPLICATE_COMMENT") != null ? attention((TransmissionWrapper) request, "DUPLICATE_COMMENT") : pair.notes;
					}
				}
			}
		} else if (request instanceof PRPAIN201304UV02 && ((PRPAIN201304UV02) request).getControlActProcess().getReasonCode().stream().anyMatch(c -> "UNLINK".equals(c.getCode()))) {
			for (PRPAIN201304UV02.Subject1 subject : ((PRPAIN201304UV02) request).getControlActProcess().getSubject()) {
				for (PRPAIN201304UV02.ReplacementOf replacement : subject.getRegistrationEvent().getReplacementOf()) {
					List<II> prior = replacement.getPriorRegistration().getSubject1().getPriorRegisteredRole().getId();
					Registered linked = find(prior);
					if (linked != null) {
						linked.ids.removeIf(id -> prior.stream().anyMatch(p -> same(p, id)));
						Registered alone = new Registered();
						alone.ids.addAll(prior);
						alone.person = linked.person;
						patients.add(alone);
					}
				}
			}
		} else if (request instanceof PRPAIN201304UV02) {
			for (PRPAIN201304UV02.Subject1 subject : ((PRPAIN201304UV02) request).getControlActProcess().getSubject()) {
				PRPAIN201304UV02.RegistrationEvent event = subject.getRegistrationEvent();
				List<II> ids = new ArrayList<II>(event.getSubject1().getPatient().getId());
				for (PRPAIN201304UV02.ReplacementOf replacement : event.getReplacementOf()) {
					List<II> prior = replacement.getPriorRegistration().getSubject1().getPriorRegisteredRole().getId();
					Registered obsolete = find(prior);
					if (obsolete != null) {
						patients.remove(obsolete);
						ids.addAll(obsolete.ids);
					} else {
						ids.addAll(prior);
					}
				}
				register(ids, event.getSubject1().getPatient().getPatientPerson());
			}
		}
		if (request instanceof PRPAIN201309UV02) {
			PRPAIN201309UV02 query = (PRPAIN201309UV02) request;
			II asked = query.getControlActProcess().getQueryByParameter().getParameterList().getPatientIdentifier().getValue().get(0);
			PRPAMT201310UV02Patient patient = new PRPAMT201310UV02Patient();
			Registered registered = find(List.of(asked));
			MFMIMT700711UV01QueryAck queryAck = new MFMIMT700711UV01QueryAck();
			queryAck.setQueryId(query.getControlActProcess().getQueryByParameter().getQueryId());
			queryAck.setQueryResponseCode(cs(registered == null ? "NF" : "OK"));
			PRPAIN201310UV02.ControlActProcess controlActProcess = new PRPAIN201310UV02.ControlActProcess();
			if (registered != null) {
				// the data sources asked for (by root) restrict the ids answered; none asked: all
				List<String> roots = new ArrayList<String>();
				for (com.lanbelor.hl7v3.ws.common.PRPAMT201307UV02QueryByParameter.DataSource source : query.getControlActProcess().getQueryByParameter().getParameterList().getDataSource())
					for (II root : source.getValue()) roots.add(root.getRoot());
				for (II id : registered.ids)
					if (roots.isEmpty() || roots.contains(id.getRoot())) patient.getId().add(id);
				PRPAIN201310UV02.Subject2 subject2 = new PRPAIN201310UV02.Subject2();
				subject2.setPatient(patient);
				PRPAIN201310UV02.RegistrationEvent event = new PRPAIN201310UV02.RegistrationEvent();
				event.setSubject1(subject2);
				PRPAIN201310UV02.Subject1 subject = new PRPAIN201310UV02.Subject1();
				subject.setRegistrationEvent(event);
				controlActProcess.getSubject().add(subject);
			}
			controlActProcess.setQueryAck(queryAck);
			PRPAIN201310UV02 answer = acknowledged(new PRPAIN201310UV02(), request);
			answer.setControlActProcess(controlActProcess);
			return answer;
		}
		if (request instanceof PRPAIN201305UV02) {
			PRPAIN201305UV02 query = (PRPAIN201305UV02) request;
			PRPAIN201306UV02.ControlActProcess controlActProcess = new PRPAIN201306UV02.ControlActProcess();
			com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter.ParameterList parameters = query.getControlActProcess().getQueryByParameter().getParameterList();
			String start = attention(query, "DBLMNG_START_DATE"), end = attention(query, "DBLMNG_END_DATE"), status = attention(query, "DUPLICATE_STATUS");
			boolean dblMng = start != null || end != null || status != null;
			List<Object[]> answered = new ArrayList<Object[]>();
			for (PotentialDuplicate pair : dblMng ? duplicates : List.<PotentialDuplicate>of()) {
				if ((start == null || pair.found.compareTo(start) >= 0) && (end == null || pair.found.compareTo(end) <= 0) && (status == null || status.equals(pair.status))) {
					if (matches(pair.origin, parameters)) answered.add(new Object[] { pair.duplicate, pair });
					if (matches(pair.duplicate, parameters)) answered.add(new Object[] { pair.origin, pair });
				}
			}
			for (Registered registered : dblMng ? List.<Registered>of() : patients) {
				if (matches(registered, parameters)) answered.add(new Object[] { registered, null });
			}
			int found = 0;
			for (Object[] answer : answered) {
				Registered registered = (Registered) answer[0];
				PRPAMT201310UV02Patient patient = new PRPAMT201310UV02Patient();
				patient.getId().addAll(registered.ids);
				if (registered.person != null) {
					patient.setPatientPerson(ObjectFactories.pixmanagerObjectFactory.createPRPAMT201310UV02PatientPatientPerson(registered.person.getValue()));
				}
				if (answer[1] != null) {
					PotentialDuplicate pair = (PotentialDuplicate) answer[1];
					patient.setStatusCode(cs(pair.status));
					PRPAMT201310UV02QueryMatchObservation observation = new PRPAMT201310UV02QueryMatchObservation();
					observation.setValue(quantity(pair.score));
					if (pair.notes != null) {
						ED notes = new ED();
						notes.setValue(pair.notes);
						observation.setText(notes);
					}
					PRPAMT201310UV02Subject subjectOf = new PRPAMT201310UV02Subject();
					subjectOf.setQueryMatchObservation(observation);
					patient.getSubjectOf1().add(subjectOf);
				}
				PRPAIN201306UV02.Subject2 subject2 = new PRPAIN201306UV02.Subject2();
				subject2.setPatient(patient);
				PRPAIN201306UV02.RegistrationEvent event = new PRPAIN201306UV02.RegistrationEvent();
				event.setSubject1(subject2);
				PRPAIN201306UV02.Subject1 subject = new PRPAIN201306UV02.Subject1();
				subject.setRegistrationEvent(event);
				controlActProcess.getSubject().add(subject);
				found++;
			}
			MFMIMT700711UV01QueryAck queryAck = new MFMIMT700711UV01QueryAck();
			queryAck.setQueryId(query.getControlActProcess().getQueryByParameter().getQueryId());
			queryAck.setQueryResponseCode(cs(found == 0 ? "NF" : "OK"));
			queryAck.setResultTotalQuantity(quantity(found));
			queryAck.setResultCurrentQuantity(quantity(found));
			queryAck.setResultRemainingQuantity(quantity(0));
			controlActProcess.setQueryAck(queryAck);
			PRPAIN201306UV02 answer = acknowledged(new PRPAIN201306UV02(), request);
			answer.setControlActProcess(controlActProcess);
			return answer;
		}
		return acknowledged(new MCCIIN000002UV01(), request);
	}
}
