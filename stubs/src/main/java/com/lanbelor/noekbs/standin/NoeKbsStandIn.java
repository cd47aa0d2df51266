package com.lanbelor.noekbs.standin;

import com.lanbelor.standin.HttpAnswer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stands in for the outside NÖ KBS contact service (SOAP 1.2, namespace urn:noekbs:soap:2015) that 127's NoeKbsClientSoap
 * calls, on 127.0.0.1 (JDK HttpServer, every path). Its contacts are the rows of its database (the tables of
 * 127_lanbelor's noekbs/noekbs-h2.sql, which the client plug-in's listing reads): CreateGdaKbs, CreateUserKbs and
 * CreateUser4UserKbs add a contact of the patient valid for VALID_DAYS from today (for the organisation of the request,
 * else of the user's SAML assertion; created by the assertion's subject, or for the user named), answering its kbs:KbsId;
 * a CreateUserKbs whose PatientId is the id of a contact adds one for that contact's patient. QueryKbsStatus answers the
 * ids of the patients' contacts still valid. A request without patient is answered with a SOAP fault.
 * Run: {@code java -cp $CP com.lanbelor.noekbs.standin.NoeKbsStandIn <port> [jdbc url]} (the H2 database of cs/EhrBase.xml's
 * NoeKBSClientEBP unless a URL is given).
 */
public class NoeKbsStandIn implements AutoCloseable {

	public static final String NS = "urn:noekbs:soap:2015";
	public static final String DB = "jdbc:h2:./target/noekbs;MODE=Oracle;AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM 'classpath:noekbs/noekbs-h2.sql'";
	private static final String SAML = "urn:oasis:names:tc:SAML:2.0:assertion";
	private static final String ORGANIZATION_ID = "urn:oasis:names:tc:xspa:1.0:subject:organization-id";
	private static final int VALID_DAYS = 90;
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	private final String jdbcUrl;
	private final HttpServer server;

	public NoeKbsStandIn(int port, String jdbcUrl) throws Exception {
		this.jdbcUrl = jdbcUrl;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", HttpAnswer.guarded(ex -> {
			MimeHeaders h = new MimeHeaders();
			h.addHeader("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
			SOAPMessage rq = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage(h, ex.getRequestBody());
			SOAPMessage rsp = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
			int status = 200;
			try {
				Element answer = answer(first(rq.getSOAPBody()), rq.getSOAPHeader());
				rsp.getSOAPBody().appendChild(rsp.getSOAPPart().importNode(answer, true));
			} catch (IllegalArgumentException e) {
				rsp.getSOAPBody().addFault(SOAPConstants.SOAP_SENDER_FAULT, e.getMessage());
				status = 500;
			}
			HttpAnswer.sendSoap(ex, status, rsp);
		}));
		server.start();
	}

	public static void main(String[] args) throws Exception {
		NoeKbsStandIn s = new NoeKbsStandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DB);
		System.out.println("NÖ KBS service stand-in on " + s.url());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/noekbs";
	}

	private Element answer(Element rq, Element header) throws Exception {
		String name = rq.getLocalName();
		if (!NS.equals(rq.getNamespaceURI()) || !name.endsWith("Request")) throw new IllegalArgumentException("unknown request " + name);
		List<String> patients = texts(rq, "PatientId");
		if (patients.isEmpty()) throw new IllegalArgumentException("no PatientId given");
		Element rsp = rq.getOwnerDocument().createElementNS(NS, "kbs:" + name.replaceFirst("Request$", "Response"));
		try (Connection db = DriverManager.getConnection(jdbcUrl, "noekbs", "noekbs")) {
			if ("QueryKbsStatusRequest".equals(name)) {
				for (String patient : patients)
					try (PreparedStatement q = db.prepareStatement("select encounter from noekbs where lnkid=? and kbsend >= ? order by kbsstart")) {
						q.setString(1, patient);
						q.setInt(2, Integer.parseInt(LocalDate.now().format(DAY)));
						ResultSet rs = q.executeQuery();
						while (rs.next())
							add(rsp, rs.getString(1));
					}
				return rsp;
			}
			String patient = patients.get(0);
			try (PreparedStatement q = db.prepareStatement("select lnkid from noekbs where encounter=?")) {
				q.setString(1, patient);
				ResultSet rs = q.executeQuery();
				if (rs.next()) patient = rs.getString(1);
			}
			String organization = texts(rq, "OrganizationId").isEmpty() ? attribute(header, ORGANIZATION_ID) : texts(rq, "OrganizationId").get(0);
			String creator = texts(rq, "UserId").isEmpty() ? subject(header) : texts(rq, "UserId").get(0);
			String id = UUID.randomUUID().toString();
			try (PreparedStatement kbs = db.prepareStatement("insert into noekbs (encounter, lnkid, eventType, kbsstart, kbsend, kbsvalue) values (?,?,?,?,?,?)");
					PreparedStatement user = db.prepareStatement("insert into noekbs_user (usr_encounter, usr_creator, usr_reason) values (?,?,?)")) {
				kbs.setString(1, id);
				kbs.setString(2, patient);
				kbs.setString(3, texts(rq, "ReasonType").isEmpty() ? null : texts(rq, "ReasonType").get(0));
				kbs.setInt(4, Integer.parseInt(LocalDate.now().format(DAY)));
				kbs.setInt(5, Integer.parseInt(LocalDate.now().plusDays(VALID_DAYS).format(DAY)));
				kbs.setString(6, organization);
				kbs.executeUpdate();
				user.setString(1, id);
				user.setString(2, creator);
				user.setString(3, texts(rq, "ReasonText").isEmpty() ? null : texts(rq, "ReasonText").get(0));
				user.executeUpdate();
			}
			add(rsp, id);
			return rsp;
		}
	}

	private static void add(Element rsp, String id) {
		Element e = rsp.getOwnerDocument().createElementNS(NS, "kbs:KbsId");
		e.setTextContent(id);
		rsp.appendChild(e);
	}

	private static List<String> texts(Element rq, String localName) {
		List<String> values = new ArrayList<String>();
		NodeList nl = rq.getElementsByTagNameNS(NS, localName);
		for (int i = 0; i < nl.getLength(); i++)
			values.add(nl.item(i).getTextContent().trim());
		return values;
	}

	/** The subject (NameID) of the first SAML assertion of the header, or null. */
	private static String subject(Element header) {
		NodeList ids = header == null ? null : header.getElementsByTagNameNS(SAML, "NameID");
		return ids == null || ids.getLength() == 0 ? null : ids.item(0).getTextContent().trim();
	}

	/** The first value of the assertion attribute of that name in the header, or null. */
	private static String attribute(Element header, String name) {
		NodeList attributes = header == null ? null : header.getElementsByTagNameNS(SAML, "Attribute");
		for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
			Element a = (Element) attributes.item(i);
			NodeList values = a.getElementsByTagNameNS(SAML, "AttributeValue");
			if (name.equals(a.getAttribute("Name")) && values.getLength() > 0) return values.item(0).getTextContent().trim();
		}
		return null;
	}

	private static Element first(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) return (Element) n;
		throw new IllegalArgumentException("empty body");
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
