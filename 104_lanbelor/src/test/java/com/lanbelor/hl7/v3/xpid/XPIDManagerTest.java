/*
 * Posts ITI-44 duplicates resolved messages to the XPID service started by XpidHost, with the
 * registry answered by an XdsRegistryStandIn on a free port. Each test builds a fresh registry
 * holding the obsolete id's entry and its successor under the new id, and starts the host with
 * either the merge handler or the storno handler behind the parse handler. It then posts one
 * message and checks the acknowledgement, the registry's entries and the requests the registry
 * recorded. The parser test reads a message built by XpidHost directly, without a host.
 * try-with-resources closes the host before the registry.
 */
package com.lanbelor.hl7.v3.xpid;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.hl7.v3.xpid.parser.DuplicatesResolvedParser;
import com.lanbelor.hl7.v3.xpid.parser.IdHolder;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.standin.XdsRegistryStandIn;
import com.lanbelor.xds.util.ElgaHashUtil;

import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The XPID manager's handlers in the susi stand-in host: ITI-44 duplicates resolved messages posted
 * to the V3XPIDService, the documents at a stand-in XDS registry on 127.0.0.1.
 */
class XPIDManagerTest {

	private static final String V3 = "urn:hl7-org:v3";
	/**
	 * Merge handler configuration for the host's service.
	 */
	private static final String MERGE = "<Handler key='Merge' executionClass='com.lanbelor.hl7.v3.xpid.handler.XPIDHandler'/>";
	/**
	 * The filter's reasonCode pattern 'STORNO.*' passes STORNO_LINK but not MERGE, which the last
	 * two tests rely on.
	 */
	private static final String STORNO = "<Handler key='Storno' executionClass='com.lanbelor.hl7.v3.xpid.handler.XPIDHandlerStornoLocalDocs'>"
			+ "<XPIDFilter key='StornoFilter' reasonCode='STORNO.*'/></Handler>";

	/**
	 * Slot holding the document hash; it is compared before and after a merge.
	 */
	private static final String HASH = "urn:elga-bes:elgaHash";

	/**
	 * A fresh directory for each test, into which XpidHost writes its configuration file.
	 */
	@TempDir
	Path dir;

	@Test
	void parserReadsTheIdsByPosition() throws Exception {
		// Traced on the message: the new id comes from the patient's first id, the source id from
		// its second id, and the previous id from the prior registered role.
		IdHolder idh = DuplicatesResolvedParser.parse(XpidHost.parse(XpidHost.message("MERGE", "M1")).getDocumentElement());
		assertEquals(XpidHost.NEW_XPID, idh.getNewXPID().toString());
		assertEquals(XpidHost.SRC_PID, idh.getSrcPatId().toString());
		assertEquals(XpidHost.PREV_XPID, idh.getPrevXPID().toString());
		assertEquals("MERGE", idh.getReasonCode().getCode());
		assertEquals("1.2.3.20", idh.getSenderDeviceId().getRoot());
		assertEquals("M1", idh.getMessageId().getExtension());
		assertTrue(idh.isLinkChange(), "no subsumed id");
	}

	@Test
	void mergeMovesTheElgaHashToTheSurvivingId() throws Exception {
		try (XdsRegistryStandIn reg = registry(true); XpidHost host = new XpidHost(dir, reg.url(), MERGE)) {
			// The entries are the registry's live DOM elements, so reads after the post see the
			// registry's updates.
			Element oldDoc = reg.objects.get("urn:uuid:old1"), newDoc = reg.objects.get("urn:uuid:new1");
			// The old hash is kept to show that the merge changed it.
			String oldHash = XdsRegistryStandIn.slot(oldDoc, HASH);
			HttpResponse<String> rsp = host.post(XpidHost.message("MERGE", "M2"));
			assertEquals(200, rsp.statusCode(), rsp.body());
			Element ack = ack(rsp.body());
			assertEquals("AA", first(ack, "acknowledgement").getElementsByTagNameNS(V3, "typeCode").item(0).getAttributes().getNamedItem("code").getNodeValue());
			assertEquals("1.2.3.10", first(first(ack, "sender"), "id").getAttribute("root"), "sender and receiver swapped");
			// Both entries were hashed over PREV_XPID; after the merge, the new entry's hash must
			// equal one computed over NEW_XPID.
			assertEquals(hash(newDoc, XpidHost.NEW_XPID), XdsRegistryStandIn.slot(newDoc, HASH), "new document: hash over its own id");
			assertEquals("false", XdsRegistryStandIn.slot(oldDoc, "urn:elga-bes:elgaFlag"));
			assertNotEquals(oldHash, XdsRegistryStandIn.slot(oldDoc, HASH));
		}
	}

	@Test
	void hashMismatchAnswersErrorAckAndUpdatesNothing() throws Exception {
		try (XdsRegistryStandIn reg = registry(true); XpidHost host = new XpidHost(dir, reg.url(), MERGE)) {
			// A third entry under the new id carries a hash that matches no computation, so the
			// handler answers AE with detail code xpid-1.
			reg.register(entry("urn:uuid:new2", "urn:uuid:old1", XpidHost.NEW_XPID, "1.2.3.4.102", "tampered"));
			HttpResponse<String> rsp = host.post(XpidHost.message("MERGE", "M3"));
			Element ack = ack(rsp.body());
			assertEquals("AE", first(first(ack, "acknowledgement"), "typeCode").getAttribute("code"));
			assertEquals("xpid-1", first(first(ack, "acknowledgementDetail"), "code").getAttribute("code"));
			assertEquals("M3", first(first(ack, "targetMessage"), "id").getAttribute("extension"));
			// Only the two queries reach the registry; no update request follows the mismatch.
			assertEquals(Arrays.asList("AdhocQueryRequest", "AdhocQueryRequest"), reg.requests.stream().map(Element::getLocalName).collect(Collectors.toList()));
		}
	}

	@Test
	void stornoDeprecatesTheLocalDocumentsInTheResponsePhase() throws Exception {
		try (XdsRegistryStandIn reg = registry(false); XpidHost host = new XpidHost(dir, reg.url(), STORNO)) {
			// STORNO_LINK matches the filter, so the storno handler runs and deprecates the
			// successor entry.
			HttpResponse<String> rsp = host.post(XpidHost.message("STORNO_LINK", "S1"));
			assertEquals("AA", first(first(ack(rsp.body()), "acknowledgement"), "typeCode").getAttribute("code"));
			assertEquals(XdsRegistryStandIn.DEPRECATED, reg.objects.get("urn:uuid:new1").getAttribute("status"));
		}
	}

	@Test
	void filterSkipsTheStornoForOtherReasons() throws Exception {
		try (XdsRegistryStandIn reg = registry(false); XpidHost host = new XpidHost(dir, reg.url(), STORNO)) {
			HttpResponse<String> rsp = host.post(XpidHost.message("MERGE", "S2"));
			// The filter rejects MERGE, so no handler answers: the host returns 202 and the
			// registry receives no request.
			assertEquals(202, rsp.statusCode(), "no handler answered");
			assertTrue(reg.requests.isEmpty());
			assertEquals(XdsRegistryStandIn.APPROVED, reg.objects.get("urn:uuid:new1").getAttribute("status"));
		}
	}

	/**
	 * The deprecated document of the obsolete id and its approved successor (LID) under the new id,
	 * both of the local patient; with hashes when asked: over the previous id, status Approved.
	 */
	private static XdsRegistryStandIn registry(boolean withHashes) throws Exception {
		XdsRegistryStandIn reg = new XdsRegistryStandIn(0);
		String oldDoc = entry("urn:uuid:old1", "urn:uuid:old1", XpidHost.PREV_XPID, "1.2.3.4.100", null);
		String newDoc = entry("urn:uuid:new1", "urn:uuid:old1", XpidHost.NEW_XPID, "1.2.3.4.101", null);
		if (withHashes) {
			// Each hash is computed from the entry built without a hash, since hash() sets patient
			// id and status itself; both use PREV_XPID, the state before the merge.
			oldDoc = entry("urn:uuid:old1", "urn:uuid:old1", XpidHost.PREV_XPID, "1.2.3.4.100", hash(XpidHost.parse(oldDoc).getDocumentElement(), XpidHost.PREV_XPID));
			newDoc = entry("urn:uuid:new1", "urn:uuid:old1", XpidHost.NEW_XPID, "1.2.3.4.101", hash(XpidHost.parse(newDoc).getDocumentElement(), XpidHost.PREV_XPID));
		}
		reg.register(oldDoc + newDoc);
		return reg;
	}

	/** A document entry of the local patient (source id SRC_PID) under the patient id, with the ELGA hash when given. */
	private static String entry(String id, String lid, String patientId, String uniqueId, String elgaHash) {
		// CX ids contain '&', so it is escaped to &amp; before going into XML text or attributes.
		return "<rim:ExtrinsicObject xmlns:rim='" + XdsRegistryStandIn.RIM + "' id='" + id + "' lid='" + lid + "' mimeType='text/xml'>"
				+ slot("sourcePatientId", XpidHost.SRC_PID.replace("&", "&amp;")) + slot("creationTime", "20240101100000") + slot("hash", "abc") + slot("size", "42")
				+ (elgaHash != null ? slot(HASH, elgaHash) : "") + slot("urn:elga-bes:elgaFlag", "true")
				+ "<rim:Classification classificationScheme='urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d' classifiedObject='" + id
				+ "' nodeRepresentation=''>" + slot("authorInstitution", "Hospital^^^^^^^^^1.2.3.4") + "</rim:Classification>"
				+ "<rim:Classification classificationScheme='urn:uuid:f0306f51-975f-434e-a61c-c59651d9da31' classifiedObject='" + id
				+ "' nodeRepresentation='11490-0'>" + slot("codingScheme", "2.16.840.1.113883.6.1")
				+ "<rim:Name><rim:LocalizedString value='Discharge summary'/></rim:Name></rim:Classification>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427' value='" + patientId.replace("&", "&amp;") + "'/>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab' value='" + uniqueId + "'/>"
				+ "</rim:ExtrinsicObject>";
	}

	private static String slot(String name, String value) {
		return "<rim:Slot name='" + name + "'><rim:ValueList><rim:Value>" + value + "</rim:Value></rim:ValueList></rim:Slot>";
	}

	private static String hash(Element entry, String patId) throws Exception {
		XdsDoc doc = new XdsDoc(entry);
		// Patient id and status are overwritten in the tag map, so the hash depends on patId and
		// not on the entry's own identifier.
		doc.getTagMap().put(XdsDoc.T_PatId.getId(), new XdsValueString(patId));
		doc.getTagMap().put(XdsDoc.T_Status.getId(), new XdsValueString(XdsRegistryStandIn.APPROVED));
		return new ElgaHashUtil().buildElgaHash(null, doc, new SusiTransactionInstanceImpl<>(new STLSysOut(), null), false,
				"urn:elga:iti:xds:2014:ownDocument_setId");
	}

	private static Element ack(String soap) throws Exception {
		Document d = XpidHost.parse(soap);
		// The acknowledgement element inside the SOAP response body.
		return (Element) d.getElementsByTagNameNS(V3, "MCCI_IN000002UV01").item(0);
	}

	private static Element first(Element parent, String name) {
		// The first element with this local name in the v3 namespace at any depth below parent.
		return (Element) parent.getElementsByTagNameNS(V3, name).item(0);
	}
}
