/*
 * Stand-in for the NHS PDS (Spine mini services) SOAP service (an outside server 151_lanbelor's
 * cs/SpiritUkPDSClient.xml expects at http://localhost:8094/smsp/pds; the real one can't be had): a
 * small SOAP endpoint on localhost (JDK HTTP server) that answers the PDS queries from the patients it
 * holds, loaded from a patients file (the shipped patients.txt beside it when none is given).
 */
package com.lanbelor.uk.pds.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The PDS SOAP service on http://localhost:&lt;port&gt;/smsp/pds (port 0: a free one): answers the HL7
 * v3 query in the ITK envelope of a request from its patients. getPatientDetailsByNHSNumber and
 * verifyNHSNumber find the patient by NHS number and birth date, getNHSNumber by family and given
 * name, birth date and gender; a query no patient matches gets a response without patient
 * (DEMOG-0001). A patients file holds one patient a line: NHS number|prefix|given names|family|gender
 * code|birth date (yyyyMMdd)|address lines (;-separated)|postcode|home telephone|GP practice ODS
 * code|GP practice|GP postcode; lines starting with # are comments.
 */
public class PdsStandIn implements AutoCloseable {

	private static final String HL7 = "urn:hl7-org:v3";

	/** A patient of the stand-in, as a line of the patients file has it. */
	private static class PdsPatient {
		String nhs, prefix, family, gender, birth, postcode, telephone, gpCode, gpName, gpPostcode;
		String[] given, lines;
	}

	/** The patients it answers from. */
	private final List<PdsPatient> patients = new CopyOnWriteArrayList<PdsPatient>();

	private final HttpServer server;
	/** The last request, as received. */
	public volatile String lastRequest = null;

	/**
	 * Runs the stand-in: java com.lanbelor.uk.pds.standin.PdsStandIn 8094 [patients file] (without
	 * file: the shipped patients).
	 */
	public static void main(String[] args) throws Exception {
		PdsStandIn standIn = new PdsStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8094);
		if (args.length > 1) {
			try (InputStream in = Files.newInputStream(Paths.get(args[1]))) {
				standIn.load(in);
			}
		} else {
			standIn.loadShipped();
		}
		System.out.println("NHS PDS stand-in at http://localhost:" + standIn.port() + "/smsp/pds with " + standIn.patients.size() + " patients");
	}

	/** The stand-in on a free port, without patients. */
	public PdsStandIn() throws Exception {
		this(0);
	}

	public PdsStandIn(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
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

	public int port() {
		return server.getAddress().getPort();
	}

	/** Loads the shipped patients (patients.txt beside this class). */
	public PdsStandIn loadShipped() throws Exception {
		try (InputStream in = PdsStandIn.class.getResourceAsStream("patients.txt")) {
			return load(in);
		}
	}

	/** Loads the patients of a patients file. */
	public PdsStandIn load(InputStream in) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line; (line = reader.readLine()) != null;) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			PdsPatient p = new PdsPatient();
			p.nhs = f[0];
			p.prefix = f[1];
			p.given = f[2].split(" ");
			p.family = f[3];
			p.gender = f[4];
			p.birth = f[5];
			p.lines = f[6].split(";");
			p.postcode = f[7];
			p.telephone = f[8];
			p.gpCode = f[9];
			p.gpName = f[10];
			p.gpPostcode = f[11];
			patients.add(p);
		}
		return this;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private String answer(byte[] rq) throws Exception {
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
		PdsPatient byNhs = null;
		PdsPatient byDemographics = null;
		for (PdsPatient p : patients) {
			if (p.nhs.equals(nhs) && p.birth.equals(dob)) {
				byNhs = p;
			}
			if (p.family.equalsIgnoreCase(family) && p.given[0].equalsIgnoreCase(given) && p.birth.equals(dob) && p.gender.equals(gender)) {
				byDemographics = p;
			}
		}
		switch (interaction) {
			case "verifyNHSNumberRequest-v1-0":
				return envelope("verifyNHSNumberResponse-v1-0", byNhs == null ? null
						: "<component typeCode=\"COMP\"><validIdentifier classCode=\"OBS\" moodCode=\"EVN\"><value value=\"true\"/><subject typeCode=\"SBJ\"><patient classCode=\"PAT\">"
								+ "<id root=\"2.16.840.1.113883.2.1.4.1\" extension=\"" + byNhs.nhs + "\"/></patient></subject></validIdentifier></component>");
			case "getNHSNumberRequest-v1-0":
				return envelope("getNHSNumberResponse-v1-0", byDemographics == null ? null
						: "<subject typeCode=\"SBJ\"><patient classCode=\"PAT\"><id root=\"2.16.840.1.113883.2.1.4.1\" extension=\"" + byDemographics.nhs + "\"/></patient></subject>");
			case "getPatientDetailsByNHSNumberRequest-v1-0":
				return envelope("getPatientDetailsResponse-v1-0", byNhs == null ? null : details(byNhs));
			default:
				throw new IllegalArgumentException("unknown interaction " + interaction);
		}
	}

	/** The subject of a patient details response. */
	private static String details(PdsPatient p) {
		StringBuilder name = new StringBuilder("<name>");
		if (!p.prefix.isEmpty()) {
			name.append("<prefix>").append(p.prefix).append("</prefix>");
		}
		for (String given : p.given) {
			name.append("<given>").append(given).append("</given>");
		}
		name.append("<family>").append(p.family).append("</family></name>");
		StringBuilder addr = new StringBuilder("<addr use=\"H\">");
		for (String line : p.lines) {
			addr.append("<streetAddressLine>").append(line).append("</streetAddressLine>");
		}
		addr.append("<postalCode>").append(p.postcode).append("</postalCode></addr>");
		return "<subject typeCode=\"SBJ\"><patient classCode=\"PAT\"><id root=\"2.16.840.1.113883.2.1.4.1\" extension=\"" + p.nhs + "\"/>"
				+ name + addr
				+ (p.telephone.isEmpty() ? "" : "<telecom use=\"H\" value=\"tel:" + p.telephone + "\"><useablePeriod><low value=\"20100101\"/></useablePeriod></telecom>")
				+ "<patientPerson classCode=\"PSN\" determinerCode=\"INSTANCE\"><administrativeGenderCode code=\"" + p.gender + "\"/><birthTime value=\"" + p.birth + "\"/>"
				+ (p.gpCode.isEmpty() ? "" : "<gPPractice classCode=\"SDLOC\"><addr><streetAddressLine>" + p.gpName + "</streetAddressLine><postalCode>" + p.gpPostcode + "</postalCode></addr>"
						+ "<locationOrganization classCode=\"ORG\" determinerCode=\"INSTANCE\"><id root=\"2.16.840.1.113883.2.1.4.3\" extension=\"" + p.gpCode + "\"/></locationOrganization>"
						+ "</gPPractice>")
				+ "</patientPerson></patient></subject>";
	}

	private static String envelope(String response, String patient) {
		boolean found = patient != null;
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
