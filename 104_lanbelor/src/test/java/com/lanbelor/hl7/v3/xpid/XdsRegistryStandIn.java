package com.lanbelor.hl7.v3.xpid;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Test stand-in of an XDS.b registry on 127.0.0.1 (JDK HttpServer): answers ITI-18 FindDocuments from
 * its document entries (by patient id and status) and applies ITI-57 updates (associations
 * UpdateAvailabilityStatus and NonVersioningUpdate) to them.
 */
class XdsRegistryStandIn implements AutoCloseable {

	static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	static final String APPROVED = "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved";
	static final String DEPRECATED = "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated";

	/** A document entry: id, lid, status, patientId, sourcePatientId, uniqueId, ElgaHash, ElgaFlag. */
	static class Entry {
		String id, lid, status, patientId, sourcePatientId, uniqueId, elgaHash, elgaFlag = "true";

		Entry(String id, String lid, String status, String patientId, String sourcePatientId, String uniqueId) {
			this.id = id;
			this.lid = lid;
			this.status = status;
			this.patientId = patientId;
			this.sourcePatientId = sourcePatientId;
			this.uniqueId = uniqueId;
		}

		String xml() {
			return "<rim:ExtrinsicObject xmlns:rim='" + RIM + "' id='" + id + "' lid='" + lid + "' status='" + status + "' mimeType='text/xml'>"
					+ slot("sourcePatientId", esc(sourcePatientId)) + slot("creationTime", "20240101100000") + slot("hash", "abc") + slot("size", "42")
					+ (elgaHash != null ? slot("urn:elga:hash", elgaHash) : "") + slot("urn:elga:flag", elgaFlag)
					+ "<rim:Classification classificationScheme='urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d' classifiedObject='" + id
					+ "' nodeRepresentation=''>" + slot("authorInstitution", "Hospital^^^^^^^^^1.2.3.4") + "</rim:Classification>"
					+ "<rim:Classification classificationScheme='urn:uuid:f0306f51-975f-434e-a61c-c59651d9da31' classifiedObject='" + id
					+ "' nodeRepresentation='11490-0'>" + slot("codingScheme", "2.16.840.1.113883.6.1")
					+ "<rim:Name><rim:LocalizedString value='Discharge summary'/></rim:Name></rim:Classification>"
					+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427' value='" + esc(patientId) + "'/>"
					+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab' value='" + uniqueId + "'/>"
					+ "</rim:ExtrinsicObject>";
		}

		Element element() throws Exception {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml().getBytes("UTF-8"))).getDocumentElement();
		}

		private static String esc(String s) {
			return s.replace("&", "&amp;");
		}

		private static String slot(String name, String value) {
			return "<rim:Slot name='" + name + "'><rim:ValueList><rim:Value>" + value + "</rim:Value></rim:ValueList></rim:Slot>";
		}
	}

	final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();
	/** The actions of the requests received, in order. */
	final List<String> requests = new ArrayList<String>();
	private final HttpServer server;

	XdsRegistryStandIn() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/registry", ex -> {
			try {
				MimeHeaders h = new MimeHeaders();
				h.addHeader("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
				SOAPMessage rq = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage(h, ex.getRequestBody());
				Element body = firstElement(rq.getSOAPBody());
				String rsp;
				synchronized (this) {
					requests.add(body.getLocalName());
					rsp = "AdhocQueryRequest".equals(body.getLocalName()) ? query(body) : update(body);
				}
				SOAPMessage out = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				out.getSOAPBody().addDocument(f.newDocumentBuilder().parse(new ByteArrayInputStream(rsp.getBytes("UTF-8"))));
				out.saveChanges();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				out.writeTo(bytes);
				ex.getResponseHeaders().add("Content-Type", "application/soap+xml; charset=UTF-8");
				ex.sendResponseHeaders(200, bytes.size());
				try (OutputStream os = ex.getResponseBody()) {
					os.write(bytes.toByteArray());
				}
			} catch (Exception e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		});
		server.start();
	}

	String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/registry";
	}

	private String query(Element rq) {
		String pid = unquote(slotValue(rq, "$XDSDocumentEntryPatientId"));
		List<String> status = Arrays.asList(unquote(slotValue(rq, "$XDSDocumentEntryStatus").replaceAll("[()]", "")).split("','"));
		StringBuilder sb = new StringBuilder("<query:AdhocQueryResponse xmlns:query='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0' "
				+ "status='urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success'><rim:RegistryObjectList xmlns:rim='" + RIM + "'>");
		for (Entry e : entries.values())
			if (e.patientId.equals(pid) && status.contains(e.status)) sb.append(e.xml());
		return sb.append("</rim:RegistryObjectList></query:AdhocQueryResponse>").toString();
	}

	private String update(Element rq) {
		NodeList assocs = rq.getElementsByTagNameNS(RIM, "Association");
		for (int i = 0; i < assocs.getLength(); i++) {
			Element a = (Element) assocs.item(i);
			Entry e = entries.get(a.getAttribute("targetObject"));
			if (e == null) continue;
			if (a.getAttribute("associationType").endsWith("UpdateAvailabilityStatus")) e.status = slotValue(a, "NewStatus");
			if (a.getAttribute("associationType").endsWith("NonVersioningUpdate")) {
				if (slotValue(a, "urn:elga:hash") != null) e.elgaHash = slotValue(a, "urn:elga:hash");
				if (slotValue(a, "urn:elga:flag") != null) e.elgaFlag = slotValue(a, "urn:elga:flag");
			}
		}
		return "<rs:RegistryResponse xmlns:rs='urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0' status='urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success'/>";
	}

	private static String slotValue(Element parent, String name) {
		NodeList slots = parent.getElementsByTagNameNS(RIM, "Slot");
		for (int i = 0; i < slots.getLength(); i++) {
			Element s = (Element) slots.item(i);
			if (name.equals(s.getAttribute("name"))) return s.getElementsByTagNameNS(RIM, "Value").item(0).getTextContent();
		}
		return null;
	}

	private static String unquote(String s) {
		return s.replaceAll("^'|'$", "");
	}

	private static Element firstElement(Element parent) {
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) return (Element) n;
		return null;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
