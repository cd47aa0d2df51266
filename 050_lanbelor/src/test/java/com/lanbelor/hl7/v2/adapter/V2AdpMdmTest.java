/*
 * Each test builds an MDM^T02 with mdm, sends it over the client connection held by V2AdpTestHost
 * and reads MSA-1 of the answer. It then inspects what the XDS object recorded: decoded documents
 * keyed by unique id, registry objects, and the raw requests in arrival order. The host and both
 * servers live for the whole class, so recorded state piles up across tests. Every test therefore
 * uses document ids of its own, and lastAssertion looks only at the newest request.
 */
package com.lanbelor.hl7.v2.adapter;

import static org.junit.jupiter.api.Assertions.*;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.sts.standin.STSStandIn;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the shipped V2AdpMDM configuration with the XDS registry/repository stand-in and the STS stand-in: an MDM^T02
 * with a Base64 document becomes an XDS submission of the patient's XDS id, carrying the assertion of the sending
 * organisation (AssertionOrgId).
 */
class V2AdpMdmTest {

	@TempDir
	static Path dir;

	private static XdsRegistryStandIn xds;
	private static STSStandIn sts;
	private static V2AdpTestHost adapter;

	@BeforeAll
	static void start() throws Exception {
		xds = new XdsRegistryStandIn(0);
		StsKeyStore.ensure();
		sts = new STSStandIn(0);
		// V2AdpTestHost first swaps the listener port, then applies these arguments pairwise with
		// String.replace. The shipped work folder becomes the temp folder, and the shipped
		// registry, repository and STS URLs become the URLs of the objects above; registry and
		// repository both go to xds. A pair whose text no longer matches the shipped file changes
		// nothing, and the adapter then keeps the shipped endpoint.
		adapter = new V2AdpTestHost(dir, "V2AdpMDM", 2579, "mainWrkDir=\"target\"", "mainWrkDir=\"" + dir + "\"",
				"http://localhost:8096/registry", xds.url(), "http://localhost:8096/repository", xds.url(), "http://localhost:8097/sts", sts.url());
	}

	@AfterAll
	static void stop() throws Exception {
		// Each field is checked for null because start may fail before all three exist. The
		// adapter is closed before the servers it calls.
		if (adapter != null) adapter.close();
		if (xds != null) xds.close();
		if (sts != null) sts.close();
	}

	private static Message mdm(String pid3, String docId, byte[] content) throws Exception {
		return mdm("HOSP", pid3, docId, content);
	}

	private static Message mdm(String organisation, String pid3, String docId, byte[] content) throws Exception {
		// docId lands twice: in MSH-10 as MSG plus docId, which gives each message a control id of
		// its own, and in TXA-12, the document id the XDS side stores the content under. OBX-5 is
		// an ED whose type and subtype give the application/pdf MIME type checked later, and whose
		// fifth component carries content in Base64.
		return adapter.ctx.getPipeParser().parse("MSH|^~\\&|KIS|" + organisation + "|V2ADP|HUB|20250101120000||MDM^T02^MDM_T02|MSG" + docId + "|P|2.5\r"
				+ "EVN|T02|20250101120000\r"
				+ "PID|1||" + pid3 + "||Muster^Max||19700101|M\r"
				+ "PV1|1|I|STATION1\r"
				+ "TXA|1|DS|AP|20250101110000||20250101115000|||^Doktor^Dora|||" + docId + "||||||AU\r"
				+ "OBX|1|ED|11490-0^Discharge summary^LN||^application^pdf^Base64^" + Base64.getEncoder().encodeToString(content) + "||||||F\r");
	}

	@Test
	void documentIsSubmittedForTheXdsIdOfThePatient() throws Exception {
		byte[] pdf = "%PDF-1.4 Arztbrief".getBytes(StandardCharsets.US_ASCII);
		Message ack = adapter.connection.getInitiator().sendAndReceive(mdm("4711^^^KIS&1.2.3.9&ISO^PI", "1.2.3.9.2.100", pdf));
		assertEquals("AA", new Terser(ack).get("/MSA-1"));

		assertArrayEquals(pdf, xds.documents.get("1.2.3.9.2.100"));
		// Takes the first ExtrinsicObject, the document entry, among all registry objects recorded
		// so far; get() fails the test when none was submitted.
		Element entry = xds.objects.values().stream().filter(o -> "ExtrinsicObject".equals(o.getLocalName())).findFirst().get();
		assertEquals("application/pdf", entry.getAttribute("mimeType"));
		NodeList ids = entry.getElementsByTagNameNS(XdsRegistryStandIn.RIM, "ExternalIdentifier");
		boolean xdsPatient = false;
		// The message named the patient 4711 of the KIS domain. The entry must name it X4711 of
		// the XDS domain, matched by prefix so that trailing components of the value do not
		// matter.
		for (int i = 0; i < ids.getLength(); i++) xdsPatient |= ((Element) ids.item(i)).getAttribute("value").startsWith("X4711^^^&1.2.40.0.99&ISO");
		assertTrue(xdsPatient);
	}

	@Test
	void patientWithoutXdsIdIsRefused() throws Exception {
		Message ack = adapter.connection.getInitiator().sendAndReceive(mdm("4712^^^KIS&1.2.3.9&ISO^PI", "1.2.3.9.2.101", new byte[] {1, 2}));
		assertEquals("AE", new Terser(ack).get("/MSA-1"));
		assertNull(xds.documents.get("1.2.3.9.2.101"));
	}

	/** The organisation (LocalOrganisationId) and ID of the assertion the last XDS request carried. */
	private static String[] lastAssertion() {
		// Goes up to the owner document of the newest request so that the search for the SAML
		// Assertion covers the whole message, and takes the first one found.
		Element assertion = (Element) xds.requests.get(xds.requests.size() - 1).getOwnerDocument()
				.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion").item(0);
		NodeList attributes = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
		for (int i = 0; i < attributes.getLength(); i++)
			if ("LocalOrganisationId".equals(((Element) attributes.item(i)).getAttribute("Name")))
				return new String[] { attributes.item(i).getTextContent().trim(), assertion.getAttribute("ID") };
		return new String[] { null, assertion.getAttribute("ID") };
	}

	@Test
	void submissionCarriesTheStsAssertionOfItsOrganisationKeptPerOrganisation() throws Exception {
		byte[] pdf = "%PDF-1.4 Befund".getBytes(StandardCharsets.US_ASCII);
		assertEquals("AA", new Terser(adapter.connection.getInitiator().sendAndReceive(mdm("HOSP", "4711^^^KIS&1.2.3.9&ISO^PI", "1.2.3.9.2.110", pdf))).get("/MSA-1"));
		String[] hosp = lastAssertion();
		assertEquals("AA", new Terser(adapter.connection.getInitiator().sendAndReceive(mdm("CLINIC", "4711^^^KIS&1.2.3.9&ISO^PI", "1.2.3.9.2.111", pdf))).get("/MSA-1"));
		String[] clinic = lastAssertion();
		assertEquals("AA", new Terser(adapter.connection.getInitiator().sendAndReceive(mdm("HOSP", "4711^^^KIS&1.2.3.9&ISO^PI", "1.2.3.9.2.112", pdf))).get("/MSA-1"));

		assertEquals("HOSP", hosp[0]);
		assertEquals("CLINIC", clinic[0]);
		// Equal arrays mean the third HOSP submission carried the very assertion of the first, ID
		// included, so the CLINIC submission in between did not replace it.
		assertArrayEquals(hosp, lastAssertion());
	}
}
