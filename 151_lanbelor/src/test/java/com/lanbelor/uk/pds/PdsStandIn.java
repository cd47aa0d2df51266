package com.lanbelor.uk.pds;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the NHS PDS (Spine mini services) SOAP service, for the tests: answers the HL7 v3
 * query in the ITK envelope of a request from its data: the one patient it knows (NHS number
 * 9434765919, Jane Smith, female, born 1980-05-01) when the query matches, else a response without
 * patient (DEMOG-0001).
 */
class PdsStandIn implements AutoCloseable {

	static final String NHS = "9434765919";
	private static final String HL7 = "urn:hl7-org:v3";

	private final HttpServer server;
	volatile String lastRequest = null;

	PdsStandIn() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/smsp/pds", exchange -> {
			byte[] rq = exchange.getRequestBody().readAllBytes();
			lastRequest = new String(rq, StandardCharsets.UTF_8);
			byte[] rsp;
			try {
				rsp = answer(rq).getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				rsp = e.toString().getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(500, rsp.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(rsp);
				}
				return;
			}
			exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, rsp.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(rsp);
			}
		});
		server.start();
	}

	int port() {
		return server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private static String answer(byte[] rq) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(rq));
		Element query = (Element) doc.getElementsByTagNameNS(HL7, "queryEvent").item(0);
		String interaction = ((Element) query.getParentNode()).getLocalName();
		String nhs = attr(query, "Person.NHSNumber", "extension");
		String dob = attr(query, "Person.DateOfBirth", "value");
		String gender = attr(query, "Person.AdministrativeGender", "code");
		String family = text(query, "family");
		String given = text(query, "given");
		boolean byNhs = NHS.equals(nhs) && "19800501".equals(dob);
		switch (interaction) {
			case "verifyNHSNumberRequest-v1-0":
				return envelope("verifyNHSNumberResponse-v1-0", byNhs,
						"<component typeCode=\"COMP\"><validIdentifier classCode=\"OBS\" moodCode=\"EVN\"><value value=\"true\"/><subject typeCode=\"SBJ\"><patient classCode=\"PAT\">"
								+ "<id root=\"2.16.840.1.113883.2.1.4.1\" extension=\"" + NHS + "\"/></patient></subject></validIdentifier></component>");
			case "getNHSNumberRequest-v1-0":
				return envelope("getNHSNumberResponse-v1-0", "smith".equalsIgnoreCase(family) && "jane".equalsIgnoreCase(given) && "19800501".equals(dob) && "2".equals(gender),
						"<subject typeCode=\"SBJ\"><patient classCode=\"PAT\"><id root=\"2.16.840.1.113883.2.1.4.1\" extension=\"" + NHS + "\"/></patient></subject>");
			case "getPatientDetailsByNHSNumberRequest-v1-0":
				return envelope("getPatientDetailsResponse-v1-0", byNhs,
						"<subject typeCode=\"SBJ\"><patient classCode=\"PAT\"><id root=\"2.16.840.1.113883.2.1.4.1\" extension=\"" + NHS + "\"/>"
								+ "<name><prefix>Mrs</prefix><given>Jane</given><given>Anne</given><family>Smith</family></name>"
								+ "<addr use=\"H\"><streetAddressLine>1 Trevelyan Square</streetAddressLine><streetAddressLine>Leeds</streetAddressLine><postalCode>LS1 6AE</postalCode></addr>"
								+ "<telecom use=\"H\" value=\"tel:01132806000\"><useablePeriod><low value=\"20100101\"/></useablePeriod></telecom>"
								+ "<patientPerson classCode=\"PSN\" determinerCode=\"INSTANCE\"><administrativeGenderCode code=\"2\"/><birthTime value=\"19800501\"/>"
								+ "<gPPractice classCode=\"SDLOC\"><addr><streetAddressLine>Park Surgery</streetAddressLine><postalCode>LS2 7UE</postalCode></addr>"
								+ "<locationOrganization classCode=\"ORG\" determinerCode=\"INSTANCE\"><id root=\"2.16.840.1.113883.2.1.4.3\" extension=\"B82033\"/></locationOrganization>"
								+ "</gPPractice></patientPerson></patient></subject>");
			default:
				throw new IllegalArgumentException("unknown interaction " + interaction);
		}
	}

	private static String envelope(String response, boolean found, String patient) {
		String value = found ? "<value code=\"SMSP-0000\" codeSystem=\"2.16.840.1.113883.2.1.3.2.4.17.285\" displayName=\"Success\"/>"
				: "<value code=\"DEMOG-0001\" codeSystem=\"2.16.840.1.113883.2.1.3.2.4.17.285\" displayName=\"No match to a Service User record\"/>";
		return "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
				+ "<itk:DistributionEnvelope xmlns:itk=\"urn:nhs-itk:ns:201005\"><itk:header service=\"urn:nhs-itk:services:201005:" + response + "\" trackingid=\"T1\">"
				+ "<itk:manifest count=\"1\"><itk:manifestitem id=\"uuid_1\" mimetype=\"text/xml\"/></itk:manifest></itk:header>"
				+ "<itk:payloads count=\"1\"><itk:payload id=\"uuid_1\">"
				+ "<" + response + " xmlns=\"urn:hl7-org:v3\" classCode=\"OBS\" moodCode=\"EVN\">" + value + (found ? patient : "") + "</" + response + ">"
				+ "</itk:payload></itk:payloads></itk:DistributionEnvelope></SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	private static String attr(Element query, String parameter, String attribute) {
		NodeList l = query.getElementsByTagNameNS(HL7, parameter);
		return l.getLength() == 0 ? null : ((Element) ((Element) l.item(0)).getElementsByTagNameNS(HL7, "value").item(0)).getAttribute(attribute);
	}

	private static String text(Element query, String name) {
		NodeList l = query.getElementsByTagNameNS(HL7, name);
		return l.getLength() == 0 ? null : l.item(0).getTextContent();
	}
}
