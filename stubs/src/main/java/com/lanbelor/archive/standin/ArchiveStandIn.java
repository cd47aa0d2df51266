/*
 * Stand-in for the document/image archive's SOAP service (an outside server the archive client of
 * 080_lanbelor calls; the real one can't be had): a small SOAP 1.1 endpoint on localhost (JDK HTTP
 * server) that holds documents, generic files and DICOM studies given to it and answers the client's
 * requests from them.
 */
package com.lanbelor.archive.standin;

import com.lanbelor.standin.HttpAnswer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The archive's SOAP service on http://127.0.0.1:&lt;port&gt;/archive (port 0: a free one). Every request
 * must carry the WS-Security UsernameToken of the configured user, else it is answered with a SOAP
 * fault (HTTP 500), as is an unknown operation or an unknown key. The operation is the body's root
 * element: findGenericDocuments, getGenericFilesForGenericContainer, getGenericFile,
 * getGenericContainer, getDocument, exportGenericFile, findDicomDocuments, getDicomSeriesForDicomStudy,
 * getDicomImagesForDicomSeries, exportDicomImage, getOrganizationalUnitPermissions. exportGenericFile
 * is answered as an MTOM (XOP) package: the content inline as Base64 up to inlineLimit bytes, else as
 * an attachment the data element refers to.
 */
public class ArchiveStandIn implements AutoCloseable {

	static final String NS = "http://www.icoserve.com/types";
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
	static final String XOP_NS = "http://www.w3.org/2004/08/xop/include";
	static final String BOUNDARY = "MIMEBoundary_archive_standin";

	/** A document of the archive (the record the generic containers and DICOM studies belong to). */
	public static class ArchivedDocument {
		final String pk;
		final String instanceUid;
		final String patientId;
		final String unit;
		final String createdWhen;
		final String description;
		final Map<String, String> keywords = new LinkedHashMap<String, String>();

		ArchivedDocument(String pk, String instanceUid, String patientId, String unit, String createdWhen, String description) {
			this.pk = pk;
			this.instanceUid = instanceUid;
			this.patientId = patientId;
			this.unit = unit;
			this.createdWhen = createdWhen;
			this.description = description;
		}

		/** Adds a keyword (field type name and its value, e.g. "DokumentTyp"). */
		public ArchivedDocument keyword(String field, String value) {
			keywords.put(field, value);
			return this;
		}
	}

	/** A stored file: a generic file of a container or a DICOM image. */
	public static class StoredFile {
		String pk;
		String ownerPk;
		final String fileName;
		final String mimeType;
		final String extension;
		final byte[] data;

		public StoredFile(String fileName, String mimeType, String extension, byte[] data) {
			this.fileName = fileName;
			this.mimeType = mimeType;
			this.extension = extension;
			this.data = data;
		}

		public String pk() {
			return pk;
		}
	}

	private static class Container {
		final String pk;
		final ArchivedDocument doc;
		final List<StoredFile> files = new ArrayList<StoredFile>();

		Container(String pk, ArchivedDocument doc) {
			this.pk = pk;
			this.doc = doc;
		}
	}

	/** A DICOM study of a document, with its series and their images. */
	public class Study {
		final String pk;
		final String studyInstanceUid;
		final ArchivedDocument doc;
		final Map<String, String> seriesUids = new LinkedHashMap<String, String>();

		Study(String pk, String studyInstanceUid, ArchivedDocument doc) {
			this.pk = pk;
			this.studyInstanceUid = studyInstanceUid;
			this.doc = doc;
		}

		public String pk() {
			return pk;
		}

		/** Adds a series with its images; answers the series key. */
		public String addSeries(String seriesInstanceUid, StoredFile... images) {
			synchronized (ArchiveStandIn.this) {
				String seriesPk = nextPk("series");
				seriesUids.put(seriesPk, seriesInstanceUid);
				List<StoredFile> list = new ArrayList<StoredFile>();
				for (StoredFile image : images) {
					image.pk = nextPk("image");
					image.ownerPk = seriesPk;
					list.add(image);
					dicomImages.put(image.pk, image);
				}
				seriesImages.put(seriesPk, list);
				return seriesPk;
			}
		}
	}

	private final HttpServer server;
	private final String user;
	private final String password;
	private final int inlineLimit;
	private final AtomicInteger pks = new AtomicInteger();
	private final Map<String, ArchivedDocument> documents = new LinkedHashMap<String, ArchivedDocument>();
	private final Map<String, Container> containers = new LinkedHashMap<String, Container>();
	private final Map<String, StoredFile> genericFiles = new LinkedHashMap<String, StoredFile>();
	private final Map<String, Study> studies = new LinkedHashMap<String, Study>();
	private final Map<String, List<StoredFile>> seriesImages = new LinkedHashMap<String, List<StoredFile>>();
	private final Map<String, StoredFile> dicomImages = new LinkedHashMap<String, StoredFile>();
	private final Map<String, String> permissions = new LinkedHashMap<String, String>();
	private final List<String> operations = Collections.synchronizedList(new ArrayList<String>());

	public ArchiveStandIn(int port, String user, String password, int inlineLimit) throws IOException {
		this.user = user;
		this.password = password;
		this.inlineLimit = inlineLimit;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/archive", this::handle);
		server.start();
	}

	/** The endpoint address. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/archive";
	}

	/** The operations answered so far (the body root element names), in order. */
	public List<String> operations() {
		synchronized (operations) {
			return new ArrayList<String>(operations);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private String nextPk(String kind) {
		return kind + "-" + pks.incrementAndGet();
	}

	/** Adds a document; createdWhen as ISO date-time with offset. */
	public synchronized ArchivedDocument addDocument(String patientId, String unit, String instanceUid, String createdWhen, String description) {
		ArchivedDocument doc = new ArchivedDocument(nextPk("document"), instanceUid, patientId, unit, createdWhen, description);
		documents.put(doc.pk, doc);
		return doc;
	}

	/** Adds a generic container of the document holding the files; answers the container key. */
	public synchronized String addGenericContainer(ArchivedDocument doc, StoredFile... files) {
		Container c = new Container(nextPk("container"), doc);
		for (StoredFile f : files) {
			f.pk = nextPk("file");
			f.ownerPk = c.pk;
			c.files.add(f);
			genericFiles.put(f.pk, f);
		}
		containers.put(c.pk, c);
		return c.pk;
	}

	/** Adds a DICOM study of the document. */
	public synchronized Study addDicomStudy(ArchivedDocument doc, String studyInstanceUid) {
		Study s = new Study(nextPk("study"), studyInstanceUid, doc);
		studies.put(s.pk, s);
		return s;
	}

	/** Gives the configured user a permission on an organisational unit. */
	public synchronized void permit(String unit, String permission) {
		permissions.put(unit, permission);
	}

	private static class Fault extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;

		Fault(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] rq;
			try (InputStream in = ex.getRequestBody()) {
				rq = in.readAllBytes();
			}
			Document rqDoc;
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				rqDoc = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(rq));
			} catch (Exception e) {
				throw new Fault("soapenv:Client", "request is no XML: " + e.getMessage());
			}
			Element env = rqDoc.getDocumentElement();
			checkSecurity(child(env, SOAP_NS, "Header"));
			Element body = child(env, SOAP_NS, "Body");
			Element op = firstElement(body);
			if (op == null) throw new Fault("soapenv:Client", "empty body");
			operations.add(op.getLocalName());
			answer(ex, op);
		} catch (Fault f) {
			HttpAnswer.send(ex, 500, "text/xml; charset=UTF-8", fault(f.code, f.getMessage()));
		} catch (Exception e) {
			HttpAnswer.send(ex, 500, "text/xml; charset=UTF-8", fault("soapenv:Server", String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private void checkSecurity(Element header) throws Fault {
		Element token = child(child(header, WSSE_NS, "Security"), WSSE_NS, "UsernameToken");
		String u = text(child(token, WSSE_NS, "Username"));
		String p = text(child(token, WSSE_NS, "Password"));
		if (!user.equals(u) || !password.equals(p)) throw new Fault("wsse:FailedAuthentication", "The security token could not be authenticated");
	}

	private synchronized void answer(HttpExchange ex, Element op) throws Exception {
		Document rsp = newDocument();
		String name = op.getLocalName();
		Element result;
		switch (name) {
			case "FindGenericDocumentsRequest": {
				result = rsp.createElementNS(NS, "ns2:findGenericDocumentsResponse");
				Element search = child(op, NS, "genericDocumentFuzzySearch");
				for (Container c : containers.values()) {
					if (!matches(c.doc, search)) continue;
					Element ret = documentReturn(rsp, c.doc);
					Element gc = add(ret, "genericContainer", null);
					add(gc, "id", c.pk);
					result.appendChild(ret);
					if (limitReached(result, search)) break;
				}
				break;
			}
			case "GetGenericFilesForGenericContainerRequest": {
				Container c = containers.get(keyOf(op, "genericContainerPk"));
				if (c == null) throw new Fault("soapenv:Client", "unknown generic container");
				result = rsp.createElementNS(NS, "ns2:getGenericFilesForGenericContainerResponse");
				for (StoredFile f : c.files) result.appendChild(fileReturn(rsp, f));
				break;
			}
			case "GetGenericFileRequest": {
				StoredFile f = genericFiles.get(keyOf(op, "genericFilePk"));
				if (f == null) throw new Fault("soapenv:Client", "unknown generic file");
				result = rsp.createElementNS(NS, "ns2:getGenericFileResponse");
				result.appendChild(fileReturn(rsp, f));
				break;
			}
			case "GetGenericContainerRequest": {
				Container c = containers.get(keyOf(op, "genericContainerPk"));
				if (c == null) throw new Fault("soapenv:Client", "unknown generic container");
				result = rsp.createElementNS(NS, "ns2:getGenericContainerResponse");
				Element ret = add(result, "return", null);
				add(ret, "id", c.pk);
				add(ret, "documentPk", c.doc.pk);
				break;
			}
			case "GetDocumentRequest": {
				ArchivedDocument d = documents.get(keyOf(op, "documentPk"));
				if (d == null) throw new Fault("soapenv:Client", "unknown document");
				result = rsp.createElementNS(NS, "ns2:getDocumentResponse");
				Element ret = add(result, "return", null);
				add(ret, "id", d.pk);
				add(ret, "instanceUid", d.instanceUid);
				add(ret, "description", d.description);
				break;
			}
			case "ExportGenericFileRequest": {
				StoredFile f = genericFiles.get(keyOf(op, "genericFilePk"));
				if (f == null) throw new Fault("soapenv:Client", "unknown generic file");
				exportGenericFile(ex, rsp, f);
				return;
			}
			case "FindDicomDocumentsRequest": {
				result = rsp.createElementNS(NS, "ns2:findDicomDocumentsResponse");
				Element search = child(op, NS, "dicomDocumentFuzzySearch");
				for (Study s : studies.values()) {
					if (!matches(s.doc, search)) continue;
					Element ret = documentReturn(rsp, s.doc);
					Element st = add(ret, "dicomStudy", null);
					add(st, "id", s.pk);
					add(st, "studyInstanceUid", s.studyInstanceUid);
					result.appendChild(ret);
					if (limitReached(result, search)) break;
				}
				break;
			}
			case "GetDicomSeriesForDicomStudyRequest": {
				Study s = studies.get(keyOf(op, "dicomStudyPk"));
				if (s == null) throw new Fault("soapenv:Client", "unknown DICOM study");
				result = rsp.createElementNS(NS, "ns2:getDicomSeriesForDicomStudyResponse");
				for (Map.Entry<String, String> e : s.seriesUids.entrySet()) {
					Element ret = add(result, "return", null);
					add(ret, "id", e.getKey());
					add(ret, "seriesInstanceUid", e.getValue());
				}
				break;
			}
			case "GetDicomImagesForDicomSeriesRequest": {
				List<StoredFile> images = seriesImages.get(keyOf(op, "dicomSeriesPk"));
				if (images == null) throw new Fault("soapenv:Client", "unknown DICOM series");
				result = rsp.createElementNS(NS, "ns2:getDicomImagesForDicomSeriesResponse");
				for (StoredFile f : images) {
					Element ret = add(result, "return", null);
					add(ret, "id", f.pk);
					add(ret, "fileName", f.fileName);
				}
				break;
			}
			case "ExportDicomImageRequest": {
				StoredFile f = dicomImages.get(keyOf(op, "dicomImagePk"));
				if (f == null) throw new Fault("soapenv:Client", "unknown DICOM image");
				result = rsp.createElementNS(NS, "ns2:exportDicomImageResponse");
				Element ret = add(result, "return", null);
				add(ret, "data", Base64.getEncoder().encodeToString(f.data));
				add(ret, "fileName", f.fileName);
				break;
			}
			case "GetOrganizationalUnitPermissionsRequest": {
				result = rsp.createElementNS(NS, "ns2:getOrganizationalUnitPermissionsResponse");
				for (Map.Entry<String, String> e : permissions.entrySet()) {
					Element ret = add(result, "return", null);
					add(ret, "organizationalUnitName", e.getKey());
					add(ret, "permission", e.getValue());
				}
				break;
			}
			default:
				throw new Fault("soapenv:Client", "unknown operation " + name);
		}
		HttpAnswer.send(ex, 200, "text/xml; charset=UTF-8", serialize(envelope(rsp, result)));
	}

	/** The MTOM package: the envelope as root part, the content inline or as a second part. */
	private void exportGenericFile(HttpExchange ex, Document rsp, StoredFile f) throws Exception {
		Element result = rsp.createElementNS(NS, "ns2:exportGenericFileResponse");
		Element ret = add(result, "return", null);
		Element data = add(ret, "data", null);
		boolean attach = f.data.length > inlineLimit;
		String cid = f.pk + "@archive.standin";
		if (attach) {
			Element include = rsp.createElementNS(XOP_NS, "xop:Include");
			include.setAttribute("href", "cid:" + cid);
			data.appendChild(include);
		} else {
			data.setTextContent(Base64.getEncoder().encodeToString(f.data));
		}
		add(ret, "fileName", f.fileName);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String crlf = "\r\n";
		out.write(("--" + BOUNDARY + crlf + "Content-Type: application/xop+xml; charset=UTF-8; type=\"text/xml\"" + crlf
				+ "Content-Transfer-Encoding: binary" + crlf + "Content-ID: <root.message@archive.standin>" + crlf + crlf).getBytes(StandardCharsets.UTF_8));
		out.write(serialize(envelope(rsp, result)));
		if (attach) {
			out.write((crlf + "--" + BOUNDARY + crlf + "Content-Type: " + f.mimeType + crlf + "Content-Transfer-Encoding: binary" + crlf
					+ "Content-ID: <" + cid + ">" + crlf + crlf).getBytes(StandardCharsets.UTF_8));
			out.write(f.data);
		}
		out.write((crlf + "--" + BOUNDARY + "--" + crlf).getBytes(StandardCharsets.UTF_8));
		HttpAnswer.send(ex, 200, "multipart/related; boundary=" + BOUNDARY + "; type=\"application/xop+xml\"; start=\"<root.message@archive.standin>\"; start-info=\"text/xml\"",
				out.toByteArray());
	}

	/** Whether the document meets the search's patient id, instance UID, creation range and units. */
	private static boolean matches(ArchivedDocument d, Element search) {
		Element docSearch = child(search, NS, "documentFuzzySearch");
		String patientId = value(child(child(search, NS, "patientFuzzySearch"), NS, "patientId"));
		String instanceUid = value(child(docSearch, NS, "instanceUid"));
		String from = value(child(docSearch, NS, "documentCreatedWhenFrom"));
		String to = value(child(docSearch, NS, "documentCreatedWhenTo"));
		if (patientId != null && !patientId.equals(d.patientId)) return false;
		if (instanceUid != null && !instanceUid.equals(d.instanceUid)) return false;
		OffsetDateTime created = OffsetDateTime.parse(d.createdWhen);
		if (from != null && created.isBefore(OffsetDateTime.parse(from))) return false;
		if (to != null && created.isAfter(OffsetDateTime.parse(to))) return false;
		List<String> units = new ArrayList<String>();
		for (Node n = docSearch == null ? null : docSearch.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && "organizationalUnitNames".equals(n.getLocalName())) units.add(n.getTextContent());
		return units.isEmpty() || units.contains(d.unit);
	}

	private static boolean limitReached(Element result, Element search) {
		String max = value(child(search, NS, "maximumResults"));
		int limit = max == null ? 0 : Integer.parseInt(max.trim());
		return limit > 0 && result.getChildNodes().getLength() >= limit;
	}

	private Element documentReturn(Document rsp, ArchivedDocument d) {
		Element ret = rsp.createElementNS(NS, "ns2:return");
		Element doc = add(ret, "document", null);
		add(doc, "id", d.pk);
		add(doc, "description", d.description);
		add(doc, "documentCreatedWhen", d.createdWhen);
		add(doc, "insertionDate", d.createdWhen);
		add(doc, "instanceUid", d.instanceUid);
		for (Map.Entry<String, String> k : d.keywords.entrySet()) {
			Element kw = add(ret, "keywordInformations", null);
			add(kw, "fieldTypeName", k.getKey());
			add(kw, "keywordPath", k.getValue());
		}
		Element patient = add(ret, "patient", null);
		add(patient, "patientId", d.patientId);
		Element unit = add(ret, "organizationalUnit", null);
		add(unit, "parentOrganizationalUnit", d.unit);
		return ret;
	}

	private static Element fileReturn(Document rsp, StoredFile f) {
		Element ret = rsp.createElementNS(NS, "ns2:return");
		add(ret, "id", f.pk);
		add(ret, "genericContainerPk", f.ownerPk);
		add(ret, "fileName", f.fileName);
		add(ret, "mimeType", f.mimeType);
		add(ret, "extension", f.extension);
		return ret;
	}

	private static String keyOf(Element op, String field) throws Fault {
		String key = value(child(op, NS, field));
		if (key == null || key.isEmpty()) throw new Fault("soapenv:Client", field + " is missing");
		return key;
	}

	private static Document newDocument() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().newDocument();
	}

	private static Element envelope(Document doc, Element result) {
		Element env = doc.createElementNS(SOAP_NS, "soapenv:Envelope");
		doc.appendChild(env);
		env.appendChild(doc.createElementNS(SOAP_NS, "soapenv:Header"));
		Element body = doc.createElementNS(SOAP_NS, "soapenv:Body");
		env.appendChild(body);
		body.appendChild(result);
		return env;
	}

	private static byte[] fault(String code, String msg) {
		try {
			Document doc = newDocument();
			Element fault = doc.createElementNS(SOAP_NS, "soapenv:Fault");
			Element faultcode = (Element) fault.appendChild(doc.createElement("faultcode"));
			if (code.startsWith("wsse:")) faultcode.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:wsse", WSSE_NS);
			faultcode.setTextContent(code);
			fault.appendChild(doc.createElement("faultstring")).setTextContent(msg);
			return serialize(envelope(doc, fault));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Element add(Element parent, String name, String text) {
		Element e = parent.getOwnerDocument().createElementNS(NS, "ns2:" + name);
		if (text != null) e.setTextContent(text);
		parent.appendChild(e);
		return e;
	}

	private static Element child(Element parent, String ns, String name) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ns.equals(n.getNamespaceURI()) && name.equals(n.getLocalName())) return (Element) n;
		return null;
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) return (Element) n;
		return null;
	}

	private static String text(Element e) {
		return e == null ? null : e.getTextContent();
	}

	/** The text of an element; null for a missing or xsi:nil element. */
	private static String value(Element e) {
		if (e == null) return null;
		String nil = e.getAttributeNS(XSI_NS, "nil");
		if ("1".equals(nil) || "true".equals(nil)) return null;
		return e.getTextContent();
	}

	private static byte[] serialize(Element root) throws Exception {
		StringWriter w = new StringWriter();
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.transform(new DOMSource(root.getOwnerDocument()), new StreamResult(w));
		return w.toString().getBytes(StandardCharsets.UTF_8);
	}
}
