package com.lanbelor.hl7.v3.xpid;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.hl7.v3.xpid.parser.DuplicatesResolvedParser;
import com.lanbelor.hl7.v3.xpid.parser.IdHolder;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.util.ElgaHashUtil;

import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Arrays;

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
	private static final String MERGE = "<Handler key='Merge' executionClass='com.lanbelor.hl7.v3.xpid.handler.XPIDHandler'/>";
	private static final String STORNO = "<Handler key='Storno' executionClass='com.lanbelor.hl7.v3.xpid.handler.XPIDHandlerStornoLocalDocs'>"
			+ "<XPIDFilter key='StornoFilter' reasonCode='STORNO.*'/></Handler>";

	@TempDir
	Path dir;

	@Test
	void parserReadsTheIdsByPosition() throws Exception {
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
			XdsRegistryStandIn.Entry oldDoc = reg.entries.get("urn:uuid:old1"), newDoc = reg.entries.get("urn:uuid:new1");
			String oldHash = oldDoc.elgaHash;
			HttpResponse<String> rsp = host.post(XpidHost.message("MERGE", "M2"));
			assertEquals(200, rsp.statusCode(), rsp.body());
			Element ack = ack(rsp.body());
			assertEquals("AA", first(ack, "acknowledgement").getElementsByTagNameNS(V3, "typeCode").item(0).getAttributes().getNamedItem("code").getNodeValue());
			assertEquals("1.2.3.10", first(first(ack, "sender"), "id").getAttribute("root"), "sender and receiver swapped");
			assertEquals(hash(newDoc, XpidHost.NEW_XPID), newDoc.elgaHash, "new document: hash over its own id");
			assertEquals("false", oldDoc.elgaFlag);
			assertNotEquals(oldHash, oldDoc.elgaHash);
		}
	}

	@Test
	void hashMismatchAnswersErrorAckAndUpdatesNothing() throws Exception {
		try (XdsRegistryStandIn reg = registry(true); XpidHost host = new XpidHost(dir, reg.url(), MERGE)) {
			reg.entries.get("urn:uuid:new1").elgaHash = "tampered";
			HttpResponse<String> rsp = host.post(XpidHost.message("MERGE", "M3"));
			Element ack = ack(rsp.body());
			assertEquals("AE", first(first(ack, "acknowledgement"), "typeCode").getAttribute("code"));
			assertEquals("xpid-1", first(first(ack, "acknowledgementDetail"), "code").getAttribute("code"));
			assertEquals("M3", first(first(ack, "targetMessage"), "id").getAttribute("extension"));
			assertEquals(Arrays.asList("AdhocQueryRequest", "AdhocQueryRequest"), reg.requests);
		}
	}

	@Test
	void stornoDeprecatesTheLocalDocumentsInTheResponsePhase() throws Exception {
		try (XdsRegistryStandIn reg = registry(false); XpidHost host = new XpidHost(dir, reg.url(), STORNO)) {
			HttpResponse<String> rsp = host.post(XpidHost.message("STORNO_LINK", "S1"));
			assertEquals("AA", first(first(ack(rsp.body()), "acknowledgement"), "typeCode").getAttribute("code"));
			assertEquals(XdsRegistryStandIn.DEPRECATED, reg.entries.get("urn:uuid:new1").status);
		}
	}

	@Test
	void filterSkipsTheStornoForOtherReasons() throws Exception {
		try (XdsRegistryStandIn reg = registry(false); XpidHost host = new XpidHost(dir, reg.url(), STORNO)) {
			HttpResponse<String> rsp = host.post(XpidHost.message("MERGE", "S2"));
			assertEquals(202, rsp.statusCode(), "no handler answered");
			assertTrue(reg.requests.isEmpty());
			assertEquals(XdsRegistryStandIn.APPROVED, reg.entries.get("urn:uuid:new1").status);
		}
	}

	/**
	 * The deprecated document of the obsolete id and its approved successor (LID) under the new id,
	 * both of the local patient; with hashes when asked: over the previous id, status Approved.
	 */
	private static XdsRegistryStandIn registry(boolean withHashes) throws Exception {
		XdsRegistryStandIn reg = new XdsRegistryStandIn();
		XdsRegistryStandIn.Entry oldDoc = new XdsRegistryStandIn.Entry("urn:uuid:old1", "urn:uuid:old1", XdsRegistryStandIn.DEPRECATED,
				XpidHost.PREV_XPID, XpidHost.SRC_PID, "1.2.3.4.100");
		XdsRegistryStandIn.Entry newDoc = new XdsRegistryStandIn.Entry("urn:uuid:new1", "urn:uuid:old1", XdsRegistryStandIn.APPROVED,
				XpidHost.NEW_XPID, XpidHost.SRC_PID, "1.2.3.4.101");
		if (withHashes) {
			oldDoc.elgaHash = hash(oldDoc, XpidHost.PREV_XPID);
			newDoc.elgaHash = hash(newDoc, XpidHost.PREV_XPID);
		}
		reg.entries.put(oldDoc.id, oldDoc);
		reg.entries.put(newDoc.id, newDoc);
		return reg;
	}

	private static String hash(XdsRegistryStandIn.Entry e, String patId) throws Exception {
		XdsDoc doc = new XdsDoc(e.element());
		doc.getTagMap().put(XdsDoc.T_PatId.getId(), new XdsValueString(patId));
		doc.getTagMap().put(XdsDoc.T_Status.getId(), new XdsValueString(XdsRegistryStandIn.APPROVED));
		return new ElgaHashUtil().buildElgaHash(null, doc, new SusiTransactionInstanceImpl<>(new STLSysOut(), null), false,
				"urn:elga:iti:xds:2014:ownDocument_setId");
	}

	private static Element ack(String soap) throws Exception {
		Document d = XpidHost.parse(soap);
		return (Element) d.getElementsByTagNameNS(V3, "MCCI_IN000002UV01").item(0);
	}

	private static Element first(Element parent, String name) {
		return (Element) parent.getElementsByTagNameNS(V3, name).item(0);
	}
}
