/*
 * Stand-in for the A2R2 audit record repository's query service (an outside server that 023's A2R2 query client and
 * 083's A2R2 client plug-in call at http://localhost:8081/A2R2Server/A2R2Service/queryAudit; the real one can't be
 * had): a SOAP 1.2 endpoint on localhost (JDK HTTP server) that answers queryAudit from the audit records it was
 * loaded with.
 */
package com.lanbelor.a2r2.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The query service on http://localhost:&lt;port&gt;/A2R2Server/A2R2Service/queryAudit (port 0: a free one). The records
 * are the AuditEvent elements (namespace urn:a2r2:audit) of a file, the shipped audit-events.xml unless one is given.
 * A PatientAuditEventRequest is answered with the records of its patID that match each attribute of its Filter
 * (dateFrom and dateTo bound the datetime, the others must be equal or "*", the screen's "all"), sorted by the Control's sortField (datetime by
 * default, sortType ASC or DESC) and paged by its pageStart and pageLimit; overview="true" answers the counts alone.
 * The response's resultCurrent counts the records returned, occurrenceYears lists the years of all matching ones. A
 * request without patID or with a date that is no ISO instant is answered with status Failure and its AuditEventError.
 */
public class A2R2ServerStandIn implements AutoCloseable {

	private static final String NS = "urn:a2r2:audit";
	private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

	private final HttpServer server;
	private final List<Element> records = new ArrayList<Element>();

	public static void main(String[] args) throws Exception {
		A2R2ServerStandIn standIn = new A2R2ServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8081,
				args.length > 1 ? Files.newInputStream(new File(args[1]).toPath()) : null);
		System.out.println("A2R2 query service stand-in on " + standIn.url() + " with " + standIn.records.size() + " audit records");
	}

	/**
	 * Starts the service with the records of the stream (null: the shipped ones).
	 */
	public A2R2ServerStandIn(int port, InputStream records) throws Exception {
		try (InputStream in = records != null ? records : A2R2ServerStandIn.class.getResourceAsStream("audit-events.xml")) {
			NodeList events = parse(in.readAllBytes()).getElementsByTagNameNS(NS, "AuditEvent");
			for (int i = 0; i < events.getLength(); i++) this.records.add((Element) events.item(i));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/A2R2Server/A2R2Service/queryAudit", exchange -> {
			byte[] answer;
			try {
				Document rq = parse(exchange.getRequestBody().readAllBytes());
				answer = envelope(query((Element) rq.getElementsByTagNameNS(NS, "PatientAuditEventRequest").item(0)));
				exchange.getResponseHeaders().add("Content-Type", "application/soap+xml; charset=utf-8");
				exchange.sendResponseHeaders(200, answer.length);
			} catch (Exception e) {
				answer = ("no query request: " + e).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(400, answer.length);
			}
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/A2R2Server/A2R2Service/queryAudit";
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private Element query(Element rq) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element rsp = doc.createElementNS(NS, "PatientAuditEventResponse");
		doc.appendChild(rsp);
		Element filter = child(rq, "Filter"), control = child(rq, "Control");
		String patID = rq.getAttribute("patID");
		List<Element> found = new ArrayList<Element>();
		try {
			if (patID.isEmpty()) throw new IllegalArgumentException("no patID");
			Instant from = instant(filter, "dateFrom"), to = instant(filter, "dateTo");
			for (Element r : records) {
				boolean match = patID.equals(r.getAttribute("patID"));
				Instant at = Instant.parse(r.getAttribute("datetime"));
				match &= (from == null || !at.isBefore(from)) && (to == null || !at.isAfter(to));
				for (String a : new String[] {"srcID", "eventType", "result", "trID", "msgID"})
					match &= filter == null || !filter.hasAttribute(a) || filter.getAttribute(a).equals("*") || filter.getAttribute(a).equals(r.getAttribute(a));
				if (match) found.add(r);
			}
		} catch (RuntimeException e) {
			rsp.setAttribute("status", "Failure");
			rsp.setAttribute("resultCurrent", "0");
			Element error = doc.createElementNS(NS, "AuditEventError");
			error.setAttribute("errorCode", "InvalidRequest");
			error.setAttribute("errorText", String.valueOf(e.getMessage()));
			rsp.appendChild(error);
			return rsp;
		}
		TreeSet<String> years = new TreeSet<String>();
		for (Element r : found) years.add(r.getAttribute("datetime").substring(0, 4));
		String sortField = attribute(control, "sortField", "datetime");
		Comparator<Element> order = Comparator.comparing(r -> r.getAttribute(sortField));
		found.sort("DESC".equals(attribute(control, "sortType", "ASC")) ? order.reversed() : order);
		int start = Math.min(Integer.parseInt(attribute(control, "pageStart", "0")), found.size());
		int limit = Integer.parseInt(attribute(control, "pageLimit", "" + found.size()));
		List<Element> page = "true".equals(attribute(control, "overview", "false")) ? List.of() : found.subList(start, Math.min(found.size(), start + limit));
		rsp.setAttribute("status", "Success");
		rsp.setAttribute("resultCurrent", "" + page.size());
		rsp.setAttribute("occurrenceYears", String.join(",", years));
		for (Element r : page) rsp.appendChild(doc.importNode(r, true));
		return rsp;
	}

	private static Element child(Element parent, String name) {
		NodeList nl = parent.getElementsByTagNameNS(NS, name);
		return nl.getLength() > 0 ? (Element) nl.item(0) : null;
	}

	private static String attribute(Element el, String name, String otherwise) {
		return el != null && el.hasAttribute(name) ? el.getAttribute(name) : otherwise;
	}

	private static Instant instant(Element filter, String name) {
		String v = attribute(filter, name, null);
		return v == null ? null : Instant.parse(v);
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	private static byte[] envelope(Element body) throws Exception {
		StringWriter w = new StringWriter();
		var t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.transform(new DOMSource(body), new StreamResult(w));
		return ("<env:Envelope xmlns:env=\"" + SOAP12 + "\"><env:Body>" + w + "</env:Body></env:Envelope>").getBytes(StandardCharsets.UTF_8);
	}
}
