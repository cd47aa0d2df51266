package com.lanbelor.xds.standin;

import com.lanbelor.standin.HttpAnswer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stands in for an outside XDS.b registry and repository (ebRIM 3.0, SOAP 1.2) on 127.0.0.1, JDK
 * HttpServer, every path. It holds in memory what is submitted and answers from it:
 * <ul>
 * <li>ITI-41 Provide and Register / ITI-42 Register / ITI-57 Update Document Set
 * (SubmitObjectsRequest): stores the objects (symbolic ids become UUIDs, top-level classifications
 * go into the object they classify) and the documents by uniqueId (an ITI-41 entry gets the repository's
 * repositoryUniqueId slot); each document entry and package gets its version (VersionInfo versionName, 1 when
 * registered); an entry with the lid of an approved one is its new version (the next number, the old one deprecated); associations UpdateAvailabilityStatus
 * set the target's status, RPLC and XFRM_RPLC deprecate it, ELGA NonVersioningUpdate set the target's slots; a submission set
 * uniqueId already held fails (XDSDuplicateUniqueIdInRegistry); a folder gets its lastUpdateTime slot (UTC, yyyyMMddHHmmss) when
 * registered and again when a HasMember association adds a document to it.</li>
 * <li>ITI-18 stored queries FindDocuments, FindDocumentsForMultiplePatients, FindDocumentsByReferenceId and GetAll (their document
 * entries also by class, type, practice setting, healthcare facility type, event, confidentiality and format code), GetDocuments,
 * GetDocumentsAndAssociations,
 * GetSubmissionSetContents, GetSubmissionSets, GetAssociations, FindFolders, GetFolders, GetFolderAndContents (LeafClass or ObjectRef);
 * PHARM-1 FindMedicationList (the patient's entries of the medication list format urn:ihe:pharm:pml:2013).</li>
 * <li>ITI-43 Retrieve Document Set (inline base64; XDSMissingDocument for an unknown one).</li>
 * <li>ITI-62 Remove Metadata (RemoveObjectsRequest) and ITI-86 Remove Documents.</li>
 * </ul>
 * Run: {@code java -cp $CP com.lanbelor.xds.standin.XdsRegistryStandIn <port>}
 */
public class XdsRegistryStandIn implements AutoCloseable {

	public static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	public static final String XDSB = "urn:ihe:iti:xds-b:2007";
	public static final String APPROVED = "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved";
	public static final String DEPRECATED = "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated";
	static final String SUCCESS = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success";
	static final String FAILURE = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure";
	static final String PARTIAL = "urn:ihe:iti:2007:ResponseStatusType:PartialSuccess";
	static final String DOC_PATIENT = "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427";
	static final String DOC_UNIQUE = "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab";
	static final String SS_PATIENT = "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446";
	static final String SS_UNIQUE = "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8";
	static final String FOL_PATIENT = "urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a";
	static final String FOL_UNIQUE = "urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a";

	/** The registry objects by id (ExtrinsicObject, RegistryPackage, Association), in order of submission. */
	public final Map<String, Element> objects = new LinkedHashMap<String, Element>();
	/** The repository's documents by uniqueId. */
	public final Map<String, byte[]> documents = new HashMap<String, byte[]>();
	/** The request bodies received, in order. */
	public final List<Element> requests = new ArrayList<Element>();
	/** The repository's uniqueId, which Provide and Register gives the documents it stores (that of cs/EhrBase.xml). */
	public String repositoryUniqueId = "1.2.3.4.5";

	private final Document store;
	private final HttpServer server;

	public XdsRegistryStandIn(int port) throws Exception {
		store = builder().newDocument();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", HttpAnswer.guarded(ex -> {
			MimeHeaders h = new MimeHeaders();
			h.addHeader("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
			SOAPMessage rq = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage(h, ex.getRequestBody());
			Element body = firstElement(rq.getSOAPBody());
			String rsp;
			synchronized (this) {
				requests.add(body);
				rsp = answer(body, rq);
			}
			SOAPMessage out = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
			out.getSOAPBody().addDocument(builder().parse(new ByteArrayInputStream(rsp.getBytes(StandardCharsets.UTF_8))));
			HttpAnswer.sendSoap(ex, 200, out);
		}));
		server.start();
	}

	public static void main(String[] args) throws Exception {
		XdsRegistryStandIn s = new XdsRegistryStandIn(Integer.parseInt(args[0]));
		System.out.println("XDS registry/repository stand-in on " + s.url());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/xds";
	}

	/**
	 * Registers the ebRIM objects (the children of a rim:RegistryObjectList, namespace prefix rim)
	 * as an ITI-42 submission would.
	 */
	public synchronized void register(String rimObjects) throws Exception {
		Element list = builder().parse(new ByteArrayInputStream(("<rim:RegistryObjectList xmlns:rim='" + RIM + "'>" + rimObjects
				+ "</rim:RegistryObjectList>").getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		String error = register(list, new HashMap<String, String>());
		if (error != null) throw new IllegalArgumentException(error);
	}

	/**
	 * The value of the object's first slot of that name, or null.
	 */
	public static String slot(Element object, String name) {
		for (Element s : children(object, "Slot"))
			if (name.equals(s.getAttribute("name"))) return s.getElementsByTagNameNS(RIM, "Value").item(0).getTextContent();
		return null;
	}

	/**
	 * The values of the object's slot of that name (none when it has no such slot).
	 */
	public static List<String> slotValues(Element object, String name) {
		List<String> values = new ArrayList<String>();
		for (Element s : children(object, "Slot"))
			if (name.equals(s.getAttribute("name"))) {
				NodeList vs = s.getElementsByTagNameNS(RIM, "Value");
				for (int i = 0; i < vs.getLength(); i++)
					values.add(vs.item(i).getTextContent().trim());
			}
		return values;
	}

	private String answer(Element body, SOAPMessage rq) throws Exception {
		switch (body.getLocalName()) {
		case "ProvideAndRegisterDocumentSetRequest":
			return provideAndRegister(body, rq);
		case "SubmitObjectsRequest":
			return response(register(first(body, "RegistryObjectList"), new HashMap<String, String>()));
		case "AdhocQueryRequest":
			return query(body);
		case "RetrieveDocumentSetRequest":
			return retrieve(body);
		case "RemoveObjectsRequest":
			return removeObjects(body);
		case "RemoveDocumentsRequest":
			return removeDocuments(body);
		default:
			return response("XDSRegistryError: unknown request " + body.getLocalName());
		}
	}

	private String provideAndRegister(Element body, SOAPMessage rq) throws Exception {
		Map<String, String> ids = new HashMap<String, String>();
		String error = register(first(body, "RegistryObjectList"), ids);
		if (error != null) return response(error);
		for (Element d : children(body, XDSB, "Document")) {
			String id = ids.getOrDefault(d.getAttribute("id"), d.getAttribute("id"));
			Element eo = objects.get(id);
			String uid = eo == null ? null : identifier(eo, DOC_UNIQUE);
			if (uid != null) documents.put(uid, content(d, rq));
			if (uid != null && slot(eo, "repositoryUniqueId") == null) setSlot(eo, "repositoryUniqueId", repositoryUniqueId);
		}
		return response(null);
	}

	private static byte[] content(Element document, SOAPMessage rq) throws Exception {
		NodeList inc = document.getElementsByTagNameNS("http://www.w3.org/2004/08/xop/include", "Include");
		if (inc.getLength() == 0) return Base64.getMimeDecoder().decode(document.getTextContent().trim());
		String cid = URLDecoder.decode(((Element) inc.item(0)).getAttribute("href").replaceFirst("^cid:", ""), "UTF-8");
		for (Iterator<?> it = rq.getAttachments(); it.hasNext();) {
			AttachmentPart a = (AttachmentPart) it.next();
			if (a.getContentId() != null && a.getContentId().replaceAll("^<|>$", "").equals(cid)) return a.getRawContentBytes();
		}
		throw new IllegalArgumentException("no attachment " + cid);
	}

	/**
	 * Stores the objects of the list; answers the error, or null. ids receives the symbolic ids
	 * replaced by UUIDs.
	 */
	private String register(Element list, Map<String, String> ids) {
		List<Element> submitted = children(list, null);
		for (Element o : submitted) {
			String id = o.getAttribute("id");
			if (!id.isEmpty() && !id.startsWith("urn:uuid:")) ids.put(id, "urn:uuid:" + UUID.randomUUID());
			if ("RegistryPackage".equals(o.getLocalName())) {
				String uid = identifier(o, SS_UNIQUE);
				for (Element held : objects.values())
					if (uid != null && uid.equals(identifier(held, SS_UNIQUE)))
						return "XDSDuplicateUniqueIdInRegistry: submission set " + uid + " is already registered";
			}
		}
		NodeList all = list.getElementsByTagNameNS(RIM, "*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			for (String a : new String[] {"id", "lid", "classifiedObject", "registryObject", "sourceObject", "targetObject"})
				if (ids.containsKey(e.getAttribute(a))) e.setAttribute(a, ids.get(e.getAttribute(a)));
		}
		String now = java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.now());
		for (Element o : submitted) {
			Element held = (Element) store.importNode(o, true);
			String id = held.getAttribute("id");
			switch (o.getLocalName()) {
			case "Classification":
				Element target = objects.get(held.getAttribute("classifiedObject"));
				if (target != null) target.appendChild(held);
				break;
			case "ExtrinsicObject":
				if (held.getAttribute("lid").isEmpty()) held.setAttribute("lid", id);
				int version = 1;
				for (Element prev : objects.values())
					if ("ExtrinsicObject".equals(prev.getLocalName()) && prev.getAttribute("lid").equals(held.getAttribute("lid"))
							&& APPROVED.equals(prev.getAttribute("status"))) {
						prev.setAttribute("status", DEPRECATED);
						version = Integer.parseInt(versionName(prev)) + 1;
					}
				versionInfo(held, version);
				held.setAttribute("status", APPROVED);
				objects.put(id, held);
				break;
			case "Association":
				Element to = objects.get(held.getAttribute("targetObject"));
				String type = held.getAttribute("associationType");
				if (to != null && type.endsWith("UpdateAvailabilityStatus")) to.setAttribute("status", slot(held, "NewStatus"));
				// a replacement (RPLC, XFRM_RPLC) deprecates the document it replaces
				if (to != null && type.endsWith("RPLC")) to.setAttribute("status", DEPRECATED);
				if (to != null && type.endsWith("NonVersioningUpdate"))
					for (Element s : children(held, "Slot"))
						setSlot(to, s);
				Element from = objects.get(held.getAttribute("sourceObject"));
				if (from != null && identifier(from, FOL_PATIENT) != null && type.endsWith("HasMember")) setSlot(from, "lastUpdateTime", now);
				held.setAttribute("status", APPROVED);
				objects.put(id, held);
				break;
			case "ObjectRef":
				break;
			default:
				if ("RegistryPackage".equals(o.getLocalName())) versionInfo(held, 1);
				if (identifier(held, FOL_PATIENT) != null) setSlot(held, "lastUpdateTime", now);
				held.setAttribute("status", APPROVED);
				objects.put(id, held);
			}
		}
		return null;
	}

	/** The entry's version (its VersionInfo's versionName), as the registry gave it. */
	private static String versionName(Element object) {
		return children(object, "VersionInfo").get(0).getAttribute("versionName");
	}

	/** Gives the entry its version (a VersionInfo after its slots, name and description) in place of any the submission gave. */
	private static void versionInfo(Element object, int version) {
		for (Element given : children(object, "VersionInfo"))
			object.removeChild(given);
		Element info = object.getOwnerDocument().createElementNS(RIM, "rim:VersionInfo");
		info.setAttribute("versionName", String.valueOf(version));
		Node before = null;
		for (Element c : children(object, null))
			if (before == null && !List.of("Slot", "Name", "Description").contains(c.getLocalName())) before = c;
		object.insertBefore(info, before);
	}

	/** Gives the object the slot of the name with the one value, in place of one it has. */
	private void setSlot(Element object, String name, String value) {
		Element slot = store.createElementNS(RIM, "rim:Slot");
		slot.setAttribute("name", name);
		slot.appendChild(store.createElementNS(RIM, "rim:ValueList")).appendChild(store.createElementNS(RIM, "rim:Value")).setTextContent(value);
		setSlot(object, slot);
	}

	private static void setSlot(Element object, Element slot) {
		for (Element s : children(object, "Slot"))
			if (s.getAttribute("name").equals(slot.getAttribute("name"))) {
				object.replaceChild(object.getOwnerDocument().importNode(slot, true), s);
				return;
			}
		object.insertBefore(object.getOwnerDocument().importNode(slot, true), object.getFirstChild());
	}

	private String query(Element body) {
		Element q = first(body, "AdhocQuery");
		boolean refs = "ObjectRef".equals(first(body, "ResponseOption").getAttribute("returnType"));
		Map<String, List<String>> p = new HashMap<String, List<String>>();
		for (Element s : children(q, "Slot")) {
			List<String> values = p.computeIfAbsent(s.getAttribute("name"), k -> new ArrayList<String>());
			NodeList vs = s.getElementsByTagNameNS(RIM, "Value");
			for (int i = 0; i < vs.getLength(); i++)
				for (String v : vs.item(i).getTextContent().trim().replaceAll("^\\(|\\)$", "").split(","))
					values.add(v.trim().replaceAll("^'|'$", ""));
		}
		Set<Element> found = new LinkedHashSet<Element>();
		switch (q.getAttribute("id")) {
		case "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d": // FindDocuments
			for (Element o : of("ExtrinsicObject"))
				if (matches(p, "$XDSDocumentEntryPatientId", identifier(o, DOC_PATIENT))
						&& matches(p, "$XDSDocumentEntryStatus", o.getAttribute("status"))
						&& hasCodes(p, o))
					found.add(o);
			break;
		case "urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f": // FindDocumentsForMultiplePatients (all patients without ids)
			for (Element o : of("ExtrinsicObject"))
				if (matches(p, "$XDSDocumentEntryPatientId", identifier(o, DOC_PATIENT))
						&& matches(p, "$XDSDocumentEntryStatus", o.getAttribute("status")) && hasCodes(p, o))
					found.add(o);
			break;
		case "urn:uuid:80ebbd83-53c1-4453-9860-349585962af6": // PHARM-1 FindMedicationList: the patient's medication list entries
			for (Element o : of("ExtrinsicObject"))
				if (matches(p, "$XDSDocumentEntryPatientId", identifier(o, DOC_PATIENT))
						&& matches(p, "$XDSDocumentEntryStatus", o.getAttribute("status"))
						&& hasCode(p, "$XDSDocumentEntryFormatCode", o, "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d")
						&& hasCode(Map.of("f", List.of("urn:ihe:pharm:pml:2013^^^1.3.6.1.4.1.19376.1.2.3")), "f", o, "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d"))
					found.add(o);
			break;
		case "urn:uuid:12941a89-e02e-4be5-967c-ce4bfc8fe492": // FindDocumentsByReferenceId
			for (Element o : of("ExtrinsicObject"))
				if (matches(p, "$XDSDocumentEntryPatientId", identifier(o, DOC_PATIENT))
						&& matches(p, "$XDSDocumentEntryStatus", o.getAttribute("status"))
						&& !java.util.Collections.disjoint(p.get("$XDSDocumentEntryReferenceIdList"), slotValues(o, "urn:ihe:iti:xds:2013:referenceIdList"))
						&& hasCodes(p, o))
					found.add(o);
			break;
		case "urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3": // GetAll
			for (Element o : objects.values())
				if (List.of(DOC_PATIENT, SS_PATIENT, FOL_PATIENT).stream().anyMatch(scheme -> p.get("$patientId").contains(identifier(o, scheme)))
						&& (!"ExtrinsicObject".equals(o.getLocalName()) || hasCodes(p, o)))
					found.add(o);
			found.addAll(associations(found, true));
			break;
		case "urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4": // GetDocuments
		case "urn:uuid:bab9529a-4a10-40b3-a01f-f68a615d247a": // GetDocumentsAndAssociations
			for (Element o : of("ExtrinsicObject"))
				if (matches(p, "$XDSDocumentEntryEntryUUID", o.getAttribute("id")) && matches(p, "$XDSDocumentEntryUniqueId", identifier(o, DOC_UNIQUE)))
					found.add(o);
			if (q.getAttribute("id").startsWith("urn:uuid:bab")) found.addAll(associations(found, false));
			break;
		case "urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83": // GetSubmissionSetContents
		case "urn:uuid:b909a503-523d-4517-8acf-8e5834dfc4c7": // GetFolderAndContents
			for (Element o : of("RegistryPackage"))
				if (q.getAttribute("id").startsWith("urn:uuid:e8e")
						? matches(p, "$XDSSubmissionSetEntryUUID", o.getAttribute("id")) && matches(p, "$XDSSubmissionSetUniqueId", identifier(o, SS_UNIQUE))
						: identifier(o, FOL_PATIENT) != null && matches(p, "$XDSFolderEntryUUID", o.getAttribute("id")) && matches(p, "$XDSFolderUniqueId", identifier(o, FOL_UNIQUE)))
					found.add(o);
			for (Element a : associations(found, false))
				if (a.getAttribute("sourceObject").equals(found.iterator().next().getAttribute("id")) && objects.containsKey(a.getAttribute("targetObject"))) {
					found.add(a);
					found.add(objects.get(a.getAttribute("targetObject")));
				}
			break;
		case "urn:uuid:51224314-5390-4169-9b91-b1980040715a": // GetSubmissionSets
			for (Element a : of("Association"))
				if (p.get("$uuid").contains(a.getAttribute("targetObject")) && objects.containsKey(a.getAttribute("sourceObject"))
						&& "RegistryPackage".equals(objects.get(a.getAttribute("sourceObject")).getLocalName())) {
					found.add(objects.get(a.getAttribute("sourceObject")));
					found.add(a);
				}
			break;
		case "urn:uuid:958f3006-baad-4929-a4de-ff1114824431": // FindFolders
			for (Element o : of("RegistryPackage"))
				if (identifier(o, FOL_PATIENT) != null && matches(p, "$XDSFolderPatientId", identifier(o, FOL_PATIENT))
						&& matches(p, "$XDSFolderStatus", o.getAttribute("status")))
					found.add(o);
			break;
		case "urn:uuid:5737b14c-8a1a-4539-b659-e03a34a5e1e4": // GetFolders
			for (Element o : of("RegistryPackage"))
				if (identifier(o, FOL_PATIENT) != null && matches(p, "$XDSFolderEntryUUID", o.getAttribute("id"))
						&& matches(p, "$XDSFolderUniqueId", identifier(o, FOL_UNIQUE)))
					found.add(o);
			break;
		case "urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155": // GetAssociations
			for (Element a : of("Association"))
				if (p.get("$uuid").contains(a.getAttribute("sourceObject")) || p.get("$uuid").contains(a.getAttribute("targetObject")))
					found.add(a);
			break;
		default:
			return "<query:AdhocQueryResponse xmlns:query='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0' status='" + FAILURE + "'>"
					+ errors("XDSUnknownStoredQuery", "stored query " + q.getAttribute("id") + " is not supported") + "</query:AdhocQueryResponse>";
		}
		StringBuilder sb = new StringBuilder("<query:AdhocQueryResponse xmlns:query='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0' status='" + SUCCESS
				+ "'><rim:RegistryObjectList xmlns:rim='" + RIM + "'>");
		for (Element o : found)
			sb.append(refs ? "<rim:ObjectRef id='" + o.getAttribute("id") + "'/>" : xml(o));
		return sb.append("</rim:RegistryObjectList></query:AdhocQueryResponse>").toString();
	}

	/** The associations from or to the objects (only those between them when between). */
	private List<Element> associations(Set<Element> objs, boolean between) {
		Set<String> ids = new LinkedHashSet<String>();
		for (Element o : objs)
			ids.add(o.getAttribute("id"));
		List<Element> r = new ArrayList<Element>();
		for (Element a : of("Association")) {
			boolean s = ids.contains(a.getAttribute("sourceObject")), t = ids.contains(a.getAttribute("targetObject"));
			if (between ? s && t : s || t) r.add(a);
		}
		return r;
	}

	private static boolean matches(Map<String, List<String>> p, String name, String value) {
		return !p.containsKey(name) || p.get(name).contains(value);
	}

	/** The classification schemes of a document entry's code lists, by the query parameter that asks for them. */
	private static final Map<String, String> CODE_LISTS = Map.of("$XDSDocumentEntryClassCode", "urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a",
			"$XDSDocumentEntryTypeCode", "urn:uuid:f0306f51-975f-434e-a61c-c59651d9da31",
			"$XDSDocumentEntryPracticeSettingCode", "urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead",
			"$XDSDocumentEntryHealthcareFacilityTypeCode", "urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1",
			"$XDSDocumentEntryEventCodeList", "urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4",
			"$XDSDocumentEntryConfidentialityCode", "urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f",
			"$XDSDocumentEntryFormatCode", "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d");

	/** Whether the object carries one of the codes asked for in each code list of the query (hasCode). */
	private static boolean hasCodes(Map<String, List<String>> p, Element object) {
		return CODE_LISTS.entrySet().stream().allMatch(c -> hasCode(p, c.getKey(), object, c.getValue()));
	}

	/** Whether a classification of the scheme carries one of the codes asked for ("code^^^scheme"); true when none is asked. */
	private static boolean hasCode(Map<String, List<String>> p, String name, Element object, String scheme) {
		if (!p.containsKey(name)) return true;
		for (Element c : children(object, "Classification"))
			if (scheme.equals(c.getAttribute("classificationScheme")))
				for (String v : p.get(name))
					if (v.startsWith(c.getAttribute("nodeRepresentation") + "^") && v.endsWith("^" + slot(c, "codingScheme"))) return true;
		return false;
	}

	private String retrieve(Element body) {
		StringBuilder docs = new StringBuilder(), errs = new StringBuilder();
		int n = 0, missing = 0;
		for (Element r : children(body, XDSB, "DocumentRequest")) {
			n++;
			String repository = first(r, "RepositoryUniqueId").getTextContent(), uid = first(r, "DocumentUniqueId").getTextContent();
			byte[] doc = documents.get(uid);
			if (doc == null) {
				missing++;
				errs.append(error("XDSMissingDocument", "document " + uid + " is not held"));
				continue;
			}
			String mime = "application/octet-stream";
			for (Element o : of("ExtrinsicObject"))
				if (uid.equals(identifier(o, DOC_UNIQUE))) mime = o.getAttribute("mimeType");
			docs.append("<xdsb:DocumentResponse><xdsb:RepositoryUniqueId>").append(repository).append("</xdsb:RepositoryUniqueId><xdsb:DocumentUniqueId>")
					.append(uid).append("</xdsb:DocumentUniqueId><xdsb:mimeType>").append(mime).append("</xdsb:mimeType><xdsb:Document>")
					.append(Base64.getEncoder().encodeToString(doc)).append("</xdsb:Document></xdsb:DocumentResponse>");
		}
		String status = missing == 0 ? SUCCESS : missing == n ? FAILURE : PARTIAL;
		return "<xdsb:RetrieveDocumentSetResponse xmlns:xdsb='" + XDSB + "'><rs:RegistryResponse xmlns:rs='urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0' status='"
				+ status + "'>" + (missing > 0 ? "<rs:RegistryErrorList>" + errs + "</rs:RegistryErrorList>" : "") + "</rs:RegistryResponse>" + docs
				+ "</xdsb:RetrieveDocumentSetResponse>";
	}

	private String removeObjects(Element body) {
		List<String> ids = new ArrayList<String>();
		for (Element r : children(first(body, "ObjectRefList"), "ObjectRef"))
			ids.add(r.getAttribute("id"));
		for (String id : ids)
			if (!objects.containsKey(id)) return response("XDSUnreferencedObjectException: " + id + " is not held");
		objects.keySet().removeAll(ids);
		return response(null);
	}

	private String removeDocuments(Element body) {
		List<String> unknown = new ArrayList<String>();
		for (Element r : children(body, XDSB, "DocumentRequest")) {
			String uid = first(r, "DocumentUniqueId").getTextContent();
			if (documents.remove(uid) == null) unknown.add(uid);
		}
		return response(unknown.isEmpty() ? null : "XDSDocumentUniqueIdError: not held " + unknown);
	}

	/** A RegistryResponse: Success, or Failure with the error ("code: text"). */
	private static String response(String error) {
		return "<rs:RegistryResponse xmlns:rs='urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0' status='" + (error == null ? SUCCESS : FAILURE) + "'>"
				+ (error == null ? "" : errors(error.substring(0, error.indexOf(':')), error.substring(error.indexOf(':') + 2))) + "</rs:RegistryResponse>";
	}

	private static String errors(String code, String text) {
		return "<rs:RegistryErrorList xmlns:rs='urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0'>" + error(code, text) + "</rs:RegistryErrorList>";
	}

	private static String error(String code, String text) {
		return "<rs:RegistryError xmlns:rs='urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0' errorCode='" + code + "' codeContext='" + text.replace("'", "&apos;")
				+ "' severity='urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error'/>";
	}

	private List<Element> of(String localName) {
		List<Element> r = new ArrayList<Element>();
		for (Element o : objects.values())
			if (localName.equals(o.getLocalName())) r.add(o);
		return r;
	}

	/**
	 * The value of the object's external identifier of that scheme, or null.
	 */
	public static String identifier(Element object, String scheme) {
		for (Element e : children(object, "ExternalIdentifier"))
			if (scheme.equals(e.getAttribute("identificationScheme"))) return e.getAttribute("value");
		return null;
	}

	private static String xml(Element e) {
		try {
			javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
			java.io.StringWriter w = new java.io.StringWriter();
			t.transform(new javax.xml.transform.dom.DOMSource(e), new javax.xml.transform.stream.StreamResult(w));
			return w.toString();
		} catch (Exception x) {
			throw new IllegalStateException(x);
		}
	}

	private static List<Element> children(Element parent, String localName) {
		return children(parent, RIM, localName);
	}

	/** The child elements of the namespace and local name (any when localName is null). */
	private static List<Element> children(Element parent, String ns, String localName) {
		List<Element> r = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || ns.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName()))) r.add((Element) n);
		return r;
	}

	private static Element first(Element parent, String localName) {
		return (Element) parent.getElementsByTagNameNS("*", localName).item(0);
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) return (Element) n;
		return null;
	}

	private static javax.xml.parsers.DocumentBuilder builder() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
