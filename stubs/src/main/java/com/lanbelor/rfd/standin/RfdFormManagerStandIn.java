/*
 * Stand-in for the IHE RFD form manager, form receiver and form archiver that 007's forms plug-in (the form filler)
 * calls at http://localhost:8146/rfd/ (outside servers that can't be had here): it hands out the forms it holds and
 * keeps what is submitted and archived. RfdFormManagerStandIn <port> [form files] serves it on localhost, with the
 * shipped example forms (forms/vitals.xml, forms/referral.xml, forms/CCD.xml: CCD is a form 003's form filler knows)
 * unless form files are given (form id: the file name).
 */
package com.lanbelor.rfd.standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The IHE RFD form manager, form receiver and form archiver (SOAP 1.2, JDK HTTP server on 127.0.0.1, port 0: a free
 * one; paths /rfd/manager, /rfd/receiver, /rfd/archiver). The manager knows its forms by form id: a Retrieve Form
 * answers the form encoded (Unstructured, Base64) when asked so, else its URL (/forms/&lt;form id&gt;, where the form is
 * served, the request's prepopulation data as its parameter prepopURL: /prepop/&lt;n&gt;, where it is served); an unknown
 * form id is answered with response code 400. Receiver and archiver keep the documents they get.
 */
public class RfdFormManagerStandIn implements AutoCloseable {

	private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
	private static final String RFD = "urn:ihe:iti:rfd:2007";

	private final HttpServer server;
	private final Map<String, String> forms = new ConcurrentHashMap<String, String>();
	/** The prepopulation data of the Retrieve Form requests received, in order. */
	public final List<String> prepopData = new CopyOnWriteArrayList<String>();
	/** The documents submitted and archived, in order. */
	public final List<String> submitted = new CopyOnWriteArrayList<String>();
	public final List<String> archived = new CopyOnWriteArrayList<String>();

	public static void main(String[] args) throws Exception {
		RfdFormManagerStandIn standIn = new RfdFormManagerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8146);
		for (int i = 1; i < args.length; i++) standIn.form(Path.of(args[i]).getFileName().toString().replaceFirst("\\.xml$", ""), Files.readString(Path.of(args[i])));
		System.out.println("RFD form manager, receiver and archiver stand-in on " + standIn.url("/rfd/") + " with the forms " + standIn.forms.keySet());
	}

	/**
	 * Starts the services on the port, holding the shipped example forms.
	 */
	public RfdFormManagerStandIn(int port) throws Exception {
		for (String id : new String[] {"vitals", "referral", "CCD"})
			try (InputStream in = RfdFormManagerStandIn.class.getResourceAsStream("forms/" + id + ".xml")) {
				forms.put(id, new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// the forms by id, and the prepopulation data of the n-th Retrieve Form request (/prepop/<n>, its form's prepopURL)
		HttpHandler files = exchange -> {
			String path = exchange.getRequestURI().getPath();
			String form = path.startsWith("/prepop/") ? prepopData.get(Integer.parseInt(path.substring("/prepop/".length()))) : forms.get(path.substring("/forms/".length()));
			byte[] answer = (form != null ? form : "no such form").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", form != null ? "text/xml; charset=UTF-8" : "text/plain");
			exchange.sendResponseHeaders(form != null ? 200 : 404, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		};
		server.createContext("/forms/", files);
		server.createContext("/prepop/", files);
		server.createContext("/rfd/", exchange -> {
			byte[] answer;
			int status = 200;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
				Element rq = first((Element) request.getElementsByTagNameNS(SOAP12, "Body").item(0));
				String body;
				switch (rq.getLocalName()) {
					case "RetrieveFormRequest":
						Element prepop = child(rq, "prepopData");
						prepopData.add(prepop != null && first(prepop) != null ? xml(first(prepop)) : "");
						Element workflow = child(rq, "workflowData");
						String formID = child(workflow, "formID").getTextContent();
						String form = forms.get(formID);
						if (form == null) {
							body = "<rfd:RetrieveFormResponse xmlns:rfd=\"" + RFD + "\"><rfd:contentType/><rfd:responseCode>400</rfd:responseCode></rfd:RetrieveFormResponse>";
						} else if (Boolean.parseBoolean(child(workflow, "encodedResponse").getTextContent())) {
							body = "<rfd:RetrieveFormResponse xmlns:rfd=\"" + RFD + "\"><rfd:form><rfd:Unstructured>"
									+ Base64.getEncoder().encodeToString(form.getBytes(StandardCharsets.UTF_8))
									+ "</rfd:Unstructured></rfd:form><rfd:contentType>text/xml</rfd:contentType><rfd:responseCode>200</rfd:responseCode></rfd:RetrieveFormResponse>";
						} else {
							int n = prepopData.size() - 1;
							String prepopURL = prepopData.get(n).isEmpty() ? "" : "?prepopURL=" + URLEncoder.encode(url("/prepop/" + n), StandardCharsets.UTF_8);
							body = "<rfd:RetrieveFormResponse xmlns:rfd=\"" + RFD + "\"><rfd:form><rfd:URL>" + url("/forms/" + formID) + prepopURL
									+ "</rfd:URL></rfd:form><rfd:contentType>text/html</rfd:contentType><rfd:responseCode>200</rfd:responseCode></rfd:RetrieveFormResponse>";
						}
						break;
					case "SubmitFormRequest":
						submitted.add(xml(first(rq)));
						body = "<rfd:SubmitFormResponse xmlns:rfd=\"" + RFD + "\"><rfd:responseCode>200</rfd:responseCode></rfd:SubmitFormResponse>";
						break;
					case "ArchiveFormRequest":
						archived.add(xml(first(rq)));
						body = "<rfd:ArchiveFormResponse xmlns:rfd=\"" + RFD + "\"><rfd:responseCode>200</rfd:responseCode></rfd:ArchiveFormResponse>";
						break;
					default:
						throw new IllegalArgumentException("no RFD request: " + rq.getLocalName());
				}
				answer = ("<soap:Envelope xmlns:soap=\"" + SOAP12 + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				status = 500;
				answer = ("<soap:Envelope xmlns:soap=\"" + SOAP12 + "\"><soap:Body><soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">"
						+ e.getMessage() + "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().add("Content-Type", "application/soap+xml; charset=UTF-8");
			exchange.sendResponseHeaders(status, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	/** Offers a form (its XML) under the form id. */
	public RfdFormManagerStandIn form(String formID, String xml) {
		forms.put(formID, xml);
		return this;
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private static Element first(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(n.getLocalName()))
				return (Element) n;
		return null;
	}

	private static String xml(Node node) throws Exception {
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(out));
		return out.toString();
	}
}
