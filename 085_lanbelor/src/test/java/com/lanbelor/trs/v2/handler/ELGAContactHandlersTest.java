/*
 * Each test starts a local HTTP server at /TRS, builds a TrsV2Host whose handler chain and service
 * configuration point at that server, sends one ADT message and checks the ACK code. It then
 * checks what the server recorded in received, the stored contact's forward id and forward state,
 * and for the CSV handlers the success file written to the temp dir. The server sorts every SOAP
 * 1.2 request by its body: a CancelTarget is a cancel, a kbStatusFlag claim is a contact list,
 * anything else is an add contact. The port is only known once startTrs has run, so
 * serviceChildren must be called inside the test.
 */
package com.lanbelor.trs.v2.handler;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.trs.v2.TrsV2Host;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * Forwarding contacts to ELGA: the check which contact goes to ELGA (its ELGA patient id from PIX,
 * the ELGA provider from the facility mapping) and the forward or storno at a stand-in TRS on
 * localhost (WS-Trust add contact and cancel), with an assertion of the TRS endpoint's token issuer.
 */
class ELGAContactHandlersTest {

	/**
	 * Namespace used both to detect a cancel request (CancelTarget) and to build every response
	 * the server sends.
	 */
	private static final String WST = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
	/**
	 * Namespace of the claim elements read by claim() and of the TR element whose trid attribute a
	 * cancel carries.
	 */
	private static final String CLAIMS = "urn:tiani-spirit:bes:2013:claims";
	/**
	 * One OID serves three roles: the facility mapping value, the organization-id token attribute,
	 * and the name of the CSV files the fusion and cleanup handlers read and write (GDA + ".csv",
	 * GDA + ".success.csv").
	 */
	private static final String GDA = "1.2.40.0.34.3.1.1";

	/**
	 * A fresh directory per test, passed to host.start and used as the input and output folder of
	 * the CSV handlers.
	 */
	@TempDir
	Path dir;

	/**
	 * Created anew before each test and stopped after it, so no requests carry over between tests.
	 */
	private HttpServer trs;
	/** The requests the stand-in TRS received: "add <patient> <gda> <type>" or "cancel <trid>". */
	private final List<String> received = new ArrayList<String>();
	/** The contact list (kbStatusFlag) the stand-in TRS fails to answer; others it answers empty. */
	private String failingList = null;

	/**
	 * The request type is decided in a fixed order: a cancel is tested first, then a list, and
	 * whatever remains is taken as an add. An add without resource-id, organization-id or
	 * contactType makes claim() fail, which ends in the 500 branch.
	 */
	@BeforeEach
	void startTrs() throws Exception {
		// Port 0 lets the system pick a free port, which serviceChildren later reads through
		// trs.getAddress().
		trs = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		trs.createContext("/TRS", ex -> {
			try {
				// SAAJ parses the body according to the MIME headers it is given, so the request's
				// own Content-Type is copied over.
				MimeHeaders h = new MimeHeaders();
				h.addHeader("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
				SOAPMessage rq = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage(h, ex.getRequestBody());
				String body;
				if (rq.getSOAPBody().getElementsByTagNameNS(WST, "CancelTarget").getLength() > 0) {
					received.add("cancel " + ((Element) rq.getSOAPBody().getElementsByTagNameNS(CLAIMS, "TR").item(0)).getAttribute("trid"));
					body = "<wst:RequestSecurityTokenResponse xmlns:wst='" + WST + "'><wst:RequestedTokenCancelled/></wst:RequestSecurityTokenResponse>";
				} else if (rq.getSOAPBody().getElementsByTagNameNS(CLAIMS, "kbStatusFlag").getLength() > 0) {
					// The list request is recorded before the failure check, so a list that gets a
					// 500 still appears in received.
					received.add("list " + claim(rq, "kbStatusFlag"));
					// The thrown exception is caught below and turned into a 500 without a body.
					if (claim(rq, "kbStatusFlag").equals(failingList)) throw new IllegalStateException("TRS unavailable");
					body = "<wst:RequestSecurityTokenResponse xmlns:wst='" + WST + "'/>";
				} else {
					// The record is "add", then the resource-id, organization-id and contactType
					// claims; the reply's trid 'TR-NEW' is the forward id the tests expect to be
					// stored.
					received.add("add " + claim(rq, "resource-id") + " " + claim(rq, "organization-id") + " " + claim(rq, "contactType"));
					body = "<wst:RequestSecurityTokenResponse xmlns:wst='" + WST + "' xmlns:claims='" + CLAIMS + "'><wst:RequestedSecurityToken>"
							+ "<claims:TR trid='TR-NEW' trstatus='active'/></wst:RequestedSecurityToken></wst:RequestSecurityTokenResponse>";
				}
				// Every reply sits in a SOAP 1.2 envelope, and its byte count is sent as the
				// response length.
				byte[] out = ("<s:Envelope xmlns:s='http://www.w3.org/2003/05/soap-envelope'><s:Body>" + body + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().add("Content-Type", "application/soap+xml; charset=UTF-8");
				ex.sendResponseHeaders(200, out.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(out);
				}
			} catch (Exception e) {
				// A length of -1 sends no body. Any parse error or missing claim ends here too.
				ex.sendResponseHeaders(500, -1);
			}
		});
		trs.start();
	}

	@AfterEach
	void stopTrs() {
		// Delay 0 stops the server at once, without waiting for open exchanges.
		trs.stop(0);
	}

	/**
	 * Returns the text of the first element of that name in the claims namespace; if there is
	 * none, item(0) is null and the call throws.
	 */
	private static String claim(SOAPMessage rq, String name) throws Exception {
		return rq.getSOAPBody().getElementsByTagNameNS(CLAIMS, name).item(0).getTextContent();
	}

	/** The TRSV2Service's facility mapping and TRS endpoint (with its token issuer). */
	private String serviceChildren(TrsV2Host host) {
		// Maps host.provider (in LOCAL_DOMAIN) to GDA and points the trsWse endpoint at the
		// running server's port. The organization-id attribute is "urn:oid:" + GDA, the same form
		// the add records expected by the tests carry.
		return "<SchemeSet key='FacilityGDAIMapping'><Code key='" + host.provider + "' value='" + GDA + "' srcDomain='" + TrsV2Host.LOCAL_DOMAIN + "'/></SchemeSet>"
				+ "<WSE key='trsWse' url='http://localhost:" + trs.getAddress().getPort() + "/TRS'>"
				+ "<TokenIssuer key='issuer' issuer='TRSV2' subjectNameID='TRSV2'><Resource key='attributes'>"
				+ "<Resource key='urn:oasis:names:tc:xspa:1.0:subject:organization-id' value='urn:oid:" + GDA + "'/></Resource></TokenIssuer></WSE>";
	}

	/**
	 * Builds the check handler with the given mode (INSERT or STORNO here) and usePdq='false'; its
	 * gdaIMapping resolver reads MSH-4-1 and maps it through FacilityGDAIMapping.
	 */
	private static String check(TrsV2Host host, String mode) {
		return host.handler("check", CheckFwToELGAContactHandler.class, "mode='" + mode + "' usePdq='false'",
				"<V2ValueResolver key='gdaIMapping' path='/MSH-4-1'><ValueMapping key='map' mappingResource='FacilityGDAIMapping'/></V2ValueResolver>");
	}

	@Test
	void forwardsTheStoredContactToElga() throws Exception {
		// The contact is stored without a forward id; after A01 exactly one add goes out, and the
		// trid from the reply becomes the stored forward id with state ELGA_ACTIVE.
		try (TrsV2Host host = new TrsV2Host()) {
			host.insert(host.caseId, null);
			host.start(dir, check(host, "INSERT") + host.handler("forward", V2ELGAContactHandler.class, "", ""), serviceChildren(host));
			assertEquals("AA", host.send(host.adt("ADT", "A01", "I", host.caseId)));
			assertEquals(List.of("add " + host.elgaPid + " urn:oid:" + GDA + " K101"), received);
			TRSDto dto = host.contacts().get(0);
			assertEquals("TR-NEW", dto.getForwardID());
			assertEquals(TRSDBAccess.STATE_ELGA_ACTIVE.intValue(), dto.getForwardStateIntValue());
		}
	}

	@Test
	void aFailedElgaContactListLeavesTheActiveLocalContactAsItIs() throws Exception {
		// One contact is already forwarded as TR-1, the other belongs to the received case.
		// checkElgaTRSBehaviour makes the forward handler ask for contact lists first.
		try (TrsV2Host host = new TrsV2Host()) {
			host.contactType = 3;
			host.insert("C-old", "TR-1");
			host.insert(host.caseId, null);
			// Only the ListAllContacts request gets a 500; ListActiveContact is answered with an
			// empty response.
			failingList = "ListAllContacts";
			host.start(dir, check(host, "INSERT") + host.handler("forward", V2ELGAContactHandler.class, "checkElgaTRSBehaviour='true'", ""), serviceChildren(host));
			assertNotEquals("AA", host.send(host.adt("ADT", "A01", "I", host.caseId)));
			// The active list is requested before the full list, and the failure stops the handler
			// before any add is sent.
			assertEquals(List.of("list ListActiveContact", "list ListAllContacts"), received);
			TRSDto old = host.contacts().stream().filter(c -> "TR-1".equals(c.getForwardID())).findFirst().get();
			assertEquals(TRSDBAccess.STATE_ELGA_ACTIVE.intValue(), old.getForwardStateIntValue(), "not taken for deleted in ELGA");
		}
	}

	@Test
	void stornoInvalidatesTheForwardedContactAtElga() throws Exception {
		// A11 with the check in STORNO mode sends a cancel for the stored forward id TR-1 and sets
		// the forward state to ELGA_INVALIDATED.
		try (TrsV2Host host = new TrsV2Host()) {
			host.insert(host.caseId, "TR-1");
			host.start(dir, check(host, "STORNO") + host.handler("storno", StornoV2ELGAContactHandler.class, "", ""), serviceChildren(host));
			assertEquals("AA", host.send(host.adt("ADT", "A11", "I", host.caseId)));
			assertEquals(List.of("cancel TR-1"), received);
			assertEquals(TRSDBAccess.STATE_ELGA_INVALIDATED.intValue(), host.contacts().get(0).getForwardStateIntValue());
		}
	}

	@Test
	void aPatientWithoutElgaIdIsNotForwarded() throws Exception {
		try (TrsV2Host host = new TrsV2Host()) {
			host.insert(host.caseId, null);
			String handlers = check(host, "INSERT") + host.handler("forward", V2ELGAContactHandler.class, "", "");
			// The replace puts an insertableDomains list naming only domain 7.7.7 in front of the
			// mapping. The message is still acknowledged AA, yet nothing reaches the server and
			// the forward id stays null.
			host.start(dir, handlers, serviceChildren(host).replace("<SchemeSet", "<Domains key='insertableDomains'><Domain key='other' domain='7.7.7'/></Domains><SchemeSet"));
			assertEquals("AA", host.send(host.adt("ADT", "A01", "I", host.caseId)));
			assertTrue(received.isEmpty());
			assertNull(host.contacts().get(0).getForwardID());
		}
	}

	@Test
	void patientMergeLeavesASurvivorContactOutOfTheForwardRange() throws Exception {
		try (TrsV2Host host = new TrsV2Host()) {
			host.insert(host.caseId, null);
			// The "</Handler>" replace runs on the check handler's text before the store handler
			// is appended, so only the check gets the donorID resolver. The value is an HL7 CX id
			// (D1, then ^^^&domain&ISO) with & escaped as &amp; for the XML attribute.
			String handlers = check(host, "INSERT").replace("mode=", "pastTolerance='1.millisecond' mode=").replace("</Handler>",
					"<ValueResolver key='donorID' value='D1^^^&amp;" + TrsV2Host.LOCAL_DOMAIN + "&amp;ISO'/></Handler>")
					+ host.handler("store", StoreV2ContactHandler.class, "", "");
			host.start(dir, handlers, serviceChildren(host));
			assertEquals("AA", host.send(host.adt("ADT", "A40", "I", host.caseId)));
			// Only the contact inserted above exists after A40, so the store handler added
			// nothing.
			assertEquals(1, host.contacts().size(), "no contact to move: the transaction ends before the next handler");
		}
	}

	@Test
	void fusionCreateAddsTheCsvContactsToElgaAndMovesTheLocalContact() throws Exception {
		try (TrsV2Host host = new TrsV2Host()) {
			host.insert(host.caseId, "TR-OLD");
			// Fields are split by ";": the patient id is the third, "1" the fifth, the old forward
			// id TR-OLD the eleventh and the status the fifteenth and last.
			String row = "K1;x;" + host.pid + ";x;1;x;x;x;x;x;TR-OLD;x;x;x;0";
			// The second row is the first with ";0" turned into ";1", giving it status 1, so it
			// must not produce an add.
			Files.writeString(dir.resolve(GDA + ".csv"), row + "\n" + row.replace(";0", ";1") + "\n");
			host.start(dir, host.handler("fusion", V2ELGAFusionCreateHandler.class, "input='" + dir + "' output='" + dir + "'", ""), serviceChildren(host));
			assertEquals("AA", host.send(host.adt("ADT", "A01", "I", host.caseId)));
			// One add for the status 0 row; its reply trid replaces TR-OLD on the local contact.
			assertEquals(List.of("add " + host.elgaPid + " urn:oid:" + GDA + " K101"), received, "only rows of status 0");
			assertEquals("TR-NEW", host.contacts().get(0).getForwardID());
			// The success file repeats the handled row and appends ";add contact" plus the new
			// trid.
			assertEquals(List.of(row + ";add contact TR-NEW"), Files.readAllLines(dir.resolve(GDA + ".success.csv")));
		}
	}

	@Test
	void fusionCreateSkipsAHeaderLineAndAddsTheRowsAfterIt() throws Exception {
		try (TrsV2Host host = new TrsV2Host()) {
			host.insert(host.caseId, "TR-OLD");
			String row = "K1;x;" + host.pid + ";x;1;x;x;x;x;x;TR-OLD;x;x;x;0";
			// The first line is a header; only the row after it yields an add and a success line.
			Files.writeString(dir.resolve(GDA + ".csv"), "KBS;;PID;DATE;TYPE\n" + row + "\n");
			host.start(dir, host.handler("fusion", V2ELGAFusionCreateHandler.class, "input='" + dir + "' output='" + dir + "'", ""), serviceChildren(host));
			assertEquals("AA", host.send(host.adt("ADT", "A01", "I", host.caseId)));
			assertEquals(List.of("add " + host.elgaPid + " urn:oid:" + GDA + " K101"), received);
			assertEquals(List.of(row + ";add contact TR-NEW"), Files.readAllLines(dir.resolve(GDA + ".success.csv")));
		}
	}

	@Test
	void cleanupCancelsTheContactsSapCancelled() throws Exception {
		try (TrsV2Host host = new TrsV2Host()) {
			// No local contact is inserted, so the cancel of TR-9 comes from the CSV row alone.
			Files.writeString(dir.resolve(GDA + ".csv"), "TR-9;;BPK1;01.01.2025 10:00:00;2;;0;x;x;S\n");
			host.start(dir, host.handler("cleanup", V2ELGACleanupContactHandler.class, "input='" + dir + "' output='" + dir + "' mode='productive'", ""),
					serviceChildren(host));
			assertEquals("AA", host.send(host.adt("ADT", "A01", "I", host.caseId)));
			assertEquals(List.of("cancel TR-9"), received);
			// The success row keeps the first seven input fields and replaces the rest ("x;x;S")
			// with "SAP", two empty fields and "STORNO".
			assertEquals(List.of("TR-9;;BPK1;01.01.2025 10:00:00;2;;0;SAP;;;STORNO"), Files.readAllLines(dir.resolve(GDA + ".success.csv")));
		}
	}
}
