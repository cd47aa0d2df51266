/*
 * Runs the CDD daemon from the shipped CDD.xml against an XDS registry and a CDM server on free
 * ports, and reads its audits from a UDP socket. Setup patches the shipped config and the Audits
 * code system to point at these endpoints, starts the host once and finds its timer daemon. stop
 * deploys the shipped Audits again. Each test registers documents, queues orders, calls runOnce
 * and checks confirmations and registry objects. All tests share the registry, CDM and socket, so
 * each uses its own patients, ids and sets.
 */
package com.lanbelor.cdd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.atna.client.susi.COBClassModelAuditClient;
import com.lanbelor.cdm.standin.CDMServerStandIn;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.core.service.daemon.SusiTimerDaemon;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The CDD daemon of the shipped cs/CDD.xml in the susi stand-in host (its GDA delete as variante C), run once per test
 * against the CDM server and XDS registry stand-ins; its audits go to a UDP socket of the test.
 */
class CDDServiceTest {

	/**
	 * The reference id type refId appends. A Repair order with another type fails.
	 */
	private static final String REF_TYPE = "urn:elga:iti:xds:2014:ownDocument_setId";
	private static final String COMMUNITY = "urn:oid:1.2.3.4.10";

	private static XdsRegistryStandIn registry;
	private static CDMServerStandIn cdm;
	private static SusiMain<SusiBaseService> host;
	private static SusiTimerDaemon daemon;
	private static DatagramSocket audits;
	private static byte[] shippedAudits;

	@BeforeAll
	static void start() throws Exception {
		registry = new XdsRegistryStandIn(0);
		cdm = new CDMServerStandIn(0);
		// Port 0 on loopback picks a free port. The 5 s timeout makes audit() throw
		// SocketTimeoutException instead of blocking forever.
		audits = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		audits.setSoTimeout(5000);
		Path dir = Files.createTempDirectory("cdd");
		// Kept so that stop can deploy the shipped Audits again.
		try (InputStream in = CDDServiceTest.class.getResourceAsStream("/cs/Audits.xml")) {
			shippedAudits = in.readAllBytes();
		}
		// Swaps port 5514 for the socket's port. If that exact text is absent, replace changes
		// nothing and the socket receives no audits.
		CSAccess.deploy("Audits", Files.write(dir.resolve("Audits.xml"), new String(shippedAudits, StandardCharsets.UTF_8)
				.replace("repositoryPort=\"5514\"", "repositoryPort=\"" + audits.getLocalPort() + "\"").getBytes(StandardCharsets.UTF_8)).toFile(), null);
		String cfg;
		try (InputStream in = CDDServiceTest.class.getResourceAsStream("/cs/CDD.xml")) {
			cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Same no-match rule here. The registry and CDM URLs are redirected, the delay goes from
		// 5000 to 3600000 so the tests drive the daemon through runOnce, and the delete handler
		// moves from variante A to C.
		cfg = cfg.replace("http://localhost:8096/xds", registry.url()).replace("http://localhost:8139/CDMServer/CDM/", cdm.url())
				.replace("delay=\"5000\"", "delay=\"3600000\"")
				.replace("ELGACHM78DeleteHandler\" variante=\"A\"", "ELGACHM78DeleteHandler\" variante=\"C\"");
		Path file = Files.writeString(dir.resolve("CDD.xml"), cfg);
		COBClassModelCDD.init();
		COBClassModelAuditClient.init();
		host = new SusiMain<SusiBaseService>(new String[] {file.toString()}, SusiBaseService.class, "CDD");
		host.start();
		// Scans the first service's children, and the last SusiTimerDaemon found wins. If there is
		// none, daemon stays null and every test fails with a NullPointerException.
		for (COB c : ((COB) host.services().get(0)).getChilds())
			if (c instanceof SusiTimerDaemon)
				daemon = (SusiTimerDaemon) c;
	}

	@AfterAll
	static void stop() throws Exception {
		host.stop();
		Path file = Files.createTempFile("Audits", ".xml");
		// Writes the unpatched bytes to a temp file and deploys them as Audits.
		CSAccess.deploy("Audits", Files.write(file, shippedAudits).toFile(), null);
		audits.close();
		registry.close();
		cdm.close();
	}

	/** An open order of the local community at the CDM. */
	private static void order(String id, int type, String lpid, String docid) throws Exception {
		// Escapes ampersands for the XML and leaves docid out when null. For example, order("o1",
		// 1, pid("P1"), refId("SET1")) gives lpid='P1^^^&amp;1.2.3.4.1&amp;ISO' and bpkgh='GH-o1'.
		cdm.addOrder(parse("<DeleteItem homeCommunityID='" + COMMUNITY + "' id='" + id + "' type='" + type + "' lpid='" + lpid.replace("&", "&amp;") + "'"
				+ (docid != null ? " docid='" + docid.replace("&", "&amp;") + "'" : "") + " bpkgh='GH-" + id + "' timestamp='2030-01-01T00:00:00Z'/>"));
	}

	private static String refId(String set) {
		return set + "^^^&1.2.3.99&ISO^" + REF_TYPE;
	}

	private static String pid(String p) {
		// For example, pid("P1") is P1^^^&1.2.3.4.1&ISO, used both as patient id and as order
		// lpid.
		return p + "^^^&1.2.3.4.1&ISO";
	}

	private static void document(String id, String lid, String patient, String refId, String hash) throws Exception {
		document(id, lid, patient, refId, hash, null);
	}

	/**
	 * A document entry of the patient with its submission set (HasMember), its ELGA flag and hash; set names the
	 * submission set of an earlier document that it joins, null for a set of its own.
	 */
	private static void document(String id, String lid, String patient, String refId, String hash, String set) throws Exception {
		// For id urn:uuid:d1 and set null, the set is urn:uuid:d1-ss with unique id
		// uid-urn:uuid:d1-ss. A given set is joined, not created.
		String ss = set != null ? set : id + "-ss";
		// Entries sharing a lid are versions of one document, as the GDA test sets up. The
		// document unique id, uid- plus id, is what audit() searches for.
		registry.register("<rim:ExtrinsicObject xmlns:rim='" + XdsRegistryStandIn.RIM + "' id='" + id + "' lid='" + lid
				+ "' mimeType='text/xml' objectType='urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1'>"
				+ slot("creationTime", "20240101100000") + slot("hash", "abc") + slot("size", "42")
				+ slot("urn:ihe:iti:xds:2013:referenceIdList", refId.replace("&", "&amp;"))
				+ slot("urn:elga-bes:elgaFlag", "true") + slot("urn:elga-bes:elgaHash", hash)
				+ "<rim:Classification classificationScheme='urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d' classifiedObject='" + id
				+ "' nodeRepresentation=''>" + slot("authorInstitution", "Hospital^^^^^^^^^1.2.3.4") + "</rim:Classification>"
				+ "<rim:Classification classificationScheme='urn:uuid:f0306f51-975f-434e-a61c-c59651d9da31' classifiedObject='" + id
				+ "' nodeRepresentation='11490-0'>" + slot("codingScheme", "2.16.840.1.113883.6.1") + "</rim:Classification>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427' value='" + pid(patient).replace("&", "&amp;") + "'/>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab' value='uid-" + id + "'/>"
				+ "</rim:ExtrinsicObject>"
				+ (set != null ? "" : "<rim:RegistryPackage xmlns:rim='" + XdsRegistryStandIn.RIM + "' id='" + ss + "'>"
				+ "<rim:Classification classificationNode='urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd' classifiedObject='" + ss + "'/>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446' value='" + pid(patient).replace("&", "&amp;") + "'/>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8' value='uid-" + ss + "'/>"
				+ "</rim:RegistryPackage>")
				+ "<rim:Association xmlns:rim='" + XdsRegistryStandIn.RIM + "' id='" + id + "-hm' associationType='urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember'"
				+ " sourceObject='" + ss + "' targetObject='" + id + "'>" + slot("SubmissionSetStatus", "Original") + "</rim:Association>");
	}

	private static String slot(String name, String value) {
		return "<rim:Slot name='" + name + "'><rim:ValueList><rim:Value>" + value + "</rim:Value></rim:ValueList></rim:Slot>";
	}

	private static Element parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	private static Map<String, String> confirmed(String id) {
		Map<String, String> order = cdm.orders.get(id);
		// Status "1" is the code of OrderStatus.Confirmed. An unknown order id gives a
		// NullPointerException.
		assertEquals("1", order.get("status"), "order " + id + " confirmed");
		return order;
	}

	/** The next audit the repository got that names the id (the other tests' audits skipped). */
	private static String audit(String id) throws Exception {
		// Each receive waits at most the 5 s timeout. Audits without the id, such as those from
		// earlier tests, are read and dropped.
		while (true) {
			// Datagrams longer than 65536 bytes are cut to the buffer.
			DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
			audits.receive(p);
			String audit = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
			if (audit.contains(id))
				return audit;
		}
	}

	@Test
	void documentOrderDeletesItsDocumentSetConfirmsAndAudits() throws Exception {
		document("urn:uuid:d1", "urn:uuid:d1", "P1", refId("SET1"), "h1");
		document("urn:uuid:d2", "urn:uuid:d2", "P1", refId("SET2"), "h2");
		// Type 1 is OrderType.Document, and the docid names SET1, so d2 in SET2 must survive.
		order("o1", 1, pid("P1"), refId("SET1"));

		daemon.runOnce();

		assertEquals("SUCCESS", confirmed("o1").get("cddstatus"));
		// The deleted document takes its own submission set and HasMember association with it.
		assertFalse(registry.objects.containsKey("urn:uuid:d1"));
		assertFalse(registry.objects.containsKey("urn:uuid:d1-ss"));
		assertFalse(registry.objects.containsKey("urn:uuid:d1-hm"));
		assertTrue(registry.objects.containsKey("urn:uuid:d2"));
		String audit = audit("uid-urn:uuid:d1");
		assertTrue(audit.contains("CDD-Delete") && audit.contains("EventOutcomeIndicator=\"0\"") && audit.contains("1.2.3.4"), audit);
	}

	@Test
	void documentOrderKeepsASubmissionSetThatAKeptDocumentStillHolds() throws Exception {
		document("urn:uuid:d11", "urn:uuid:d11", "P11", refId("SET11"), "h11");
		// d12 joins d11's submission set, so deleting d11 must leave that set for d12.
		document("urn:uuid:d12", "urn:uuid:d12", "P11", refId("SET12"), "h12", "urn:uuid:d11-ss");
		order("o12", 1, pid("P11"), refId("SET11"));

		daemon.runOnce();

		assertEquals("SUCCESS", confirmed("o12").get("cddstatus"));
		assertFalse(registry.objects.containsKey("urn:uuid:d11"));
		assertTrue(registry.objects.containsKey("urn:uuid:d11-ss"));
		assertTrue(registry.objects.containsKey("urn:uuid:d12"));
	}

	@Test
	void anInvalidOrderFailsAndTheNextOneIsStillCarriedOut() throws Exception {
		document("urn:uuid:d13", "urn:uuid:d13", "P13", refId("SET13"), "h13");
		// The empty lpid makes o13 fail. o14, for the same set, still runs in the same runOnce.
		order("o13", 1, "", refId("SET13"));
		order("o14", 1, pid("P13"), refId("SET13"));

		daemon.runOnce();

		assertEquals("FAILED", confirmed("o13").get("cddstatus"));
		assertEquals("SUCCESS", confirmed("o14").get("cddstatus"));
		assertFalse(registry.objects.containsKey("urn:uuid:d13"));
	}

	@Test
	void gdaDeleteFlagsOnlyDeprecatedDocumentsAndFailsOnACurrentOne() throws Exception {
		// the first version of SET3 is deprecated by the second, which still holds SET3
		document("urn:uuid:d3", "urn:uuid:d3", "P3", refId("SET3"), "h3");
		document("urn:uuid:d4", "urn:uuid:d3", "P3", refId("SET3"), "h4");
		// the first version of SET4 is deprecated by one under another set
		document("urn:uuid:d5", "urn:uuid:d5", "P4", refId("SET4"), "h5");
		document("urn:uuid:d6", "urn:uuid:d5", "P4", refId("SET4B"), "h6");
		// Type 5 is OrderType.GDADelete, applied to the two cases set up above.
		order("o3", 5, pid("P3"), refId("SET3"));
		order("o4", 5, pid("P4"), refId("SET4"));

		daemon.runOnce();

		assertEquals("FAILED", confirmed("o3").get("cddstatus"));
		assertEquals("cdmclient-5", confirmed("o3").get("errorCode"));
		assertEquals("SUCCESS", confirmed("o4").get("cddstatus"));
		// variante C: flagged by an ITI-57 NonVersioningUpdate, not deleted
		assertEquals("false", XdsRegistryStandIn.slot(registry.objects.get("urn:uuid:d5"), "urn:elga-bes:elgaFlag"));
		assertEquals("true", XdsRegistryStandIn.slot(registry.objects.get("urn:uuid:d6"), "urn:elga-bes:elgaFlag"));
		assertEquals("true", XdsRegistryStandIn.slot(registry.objects.get("urn:uuid:d4"), "urn:elga-bes:elgaFlag"));
	}

	@Test
	void noebisUuidDeleteRemovesOnlyThatEntry() throws Exception {
		document("urn:uuid:d7", "urn:uuid:d7", "P7", refId("SET7"), "h7");
		document("urn:uuid:d8", "urn:uuid:d8", "P7", refId("SET7"), "h8");
		// Type 7 is OrderType.NOEBISDocumentUUIDDelete, so the docid is the entry uuid and d8 in
		// the same set remains.
		order("o7", 7, pid("P7"), "urn:uuid:d7");

		daemon.runOnce();

		assertEquals("SUCCESS", confirmed("o7").get("cddstatus"));
		assertFalse(registry.objects.containsKey("urn:uuid:d7"));
		assertTrue(registry.objects.containsKey("urn:uuid:d8"));
	}

	@Test
	void repairSetsTheElgaHashAndRefusesInvalidOrders() throws Exception {
		document("urn:uuid:d9", "urn:uuid:d9", "P9", refId("SET9"), "broken");
		// Type 6 is OrderType.Repair, given the document's reference id as docid.
		order("o9", 6, pid("P9"), refId("SET9"));
		// no docid, and a reference id of another type
		order("o10", 6, pid("P9"), null);
		order("o11", 6, pid("P9"), "SET9^^^&1.2.3.99&ISO^urn:other");

		daemon.runOnce();

		assertEquals("SUCCESS", confirmed("o9").get("cddstatus"));
		String hash = XdsRegistryStandIn.slot(registry.objects.get("urn:uuid:d9"), "urn:elga-bes:elgaHash");
		assertNotEquals("broken", hash);
		// The repaired hash must be 64 lowercase hexadecimal characters, unlike the registered
		// value.
		assertTrue(hash.matches("[0-9a-f]{64}"), hash);
		assertEquals("FAILED", confirmed("o10").get("cddstatus"));
		assertEquals("FAILED", confirmed("o11").get("cddstatus"));
	}
}
