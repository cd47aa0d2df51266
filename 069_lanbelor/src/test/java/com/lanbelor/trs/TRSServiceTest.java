/*
 * Runs the TRS WS-Trust service in-process through TrsHost, with a GDA index service published on
 * a free port, and tests storing, listing, delegating, invalidating and e-card contacts as well as
 * the delete daemon. Calls go through TRSSoapClient where it offers them. GetContact and
 * AddContactECard are sent by post as hand-built SOAP envelopes: an RST in the body and an
 * unsigned caller assertion in the security header. Host and database live for the whole class,
 * but each test instance draws its own random patient id, so one test's contacts do not appear in
 * another test's lists.
 */
package com.lanbelor.trs;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.TRSDtoHandle;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.hpd.GdaIndexStandIns;
import com.lanbelor.wst.client.trs.TRSSoapClient;
import com.lanbelor.wstrust.claims.TRContainer;
import com.melvitro.dto.DtoTestDS;
import com.melvitro.dto.db.DtoConnect;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.ws.Endpoint;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The TRS WS-Trust service of the shipped configuration in the susi stand-in host, on the
 * PostgreSQL dtosbase database, called with the TRS client (and raw RSTs where the client has no call).
 */
class TRSServiceTest {

	/**
	 * Namespace bound to the claims prefix in every RST, and also the Dialect of the Claims
	 * element.
	 */
	private static final String CLAIMS = "urn:tiani-spirit:bes:2013:claims";
	/**
	 * Organisation id used as the provider in the requests and in the caller assertion of most
	 * calls.
	 */
	private static final String ORG = "urn:oid:1.2.40.0.34.3.1.99";

	/**
	 * A static TempDir shared by the class; it holds the rewritten configuration and the host's
	 * work directory, including the exports folder checked by the daemon test.
	 */
	@TempDir
	static Path dir;

	private static Endpoint gdaIndex;
	private static TrsHost host;

	/**
	 * P followed by the first 8 hex characters of a random UUID, in CX form with an ISO assigning
	 * authority; a new value for each test method.
	 */
	private final String pid = "P" + UUID.randomUUID().toString().substring(0, 8) + "^^^&1.2.3.4.5.6&ISO";

	@BeforeAll
	static void start() throws Exception {
		// Binding port 0 lets the OS choose a free port; the socket is closed at once so the GDA
		// index can bind the same port.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Published before the host starts, because the host's configuration is pointed at this
		// URL.
		gdaIndex = GdaIndexStandIns.publish(new GdaIndexStandIns.V09(), port);
		host = new TrsHost(dir, "http://127.0.0.1:" + port + "/gdaiws");
	}

	@AfterAll
	static void stop() {
		// The host is stopped before the GDA index it calls.
		host.close();
		gdaIndex.stop();
	}

	@Test
	void storesAContactAndListsItForThePatientAndTheProvider() throws Exception {
		TRSSoapClient client = host.client(ORG, pid);
		// The returned trid is the id that both listings must echo back.
		String trid = client.addContact("1", "1", ORG, pid, new Date());

		List<TRContainer> ofPatient = client.listContacts(pid);
		assertEquals(1, ofPatient.size());
		assertEquals(trid, ofPatient.get(0).getTRTrid());
		assertEquals("ACTIVE", ofPatient.get(0).getTRTrstatus());
		// K101 is the type expected for a contact stored this way.
		assertEquals("K101", ofPatient.get(0).getTRTrtype());
		// The provider-side listing in ListAllContacts mode returns the same contact.
		assertEquals(trid, client.listContactsGDA(pid, ORG, "ListAllContacts").get(0).getTRTrid());
		// the provider of the request must be the one of the assertion
		assertThrows(SException.class, () -> host.client("urn:oid:other", pid).addContact("1", "1", ORG, pid, new Date()));
	}

	@Test
	void rejectsAnUntrustedDomainAndAContactDateOutsideTheTolerance() throws Exception {
		// An assigning authority that the test expects the configuration to leave out of its
		// trusted domains.
		String untrusted = "X1^^^&9.9.9&ISO";
		assertThrows(SException.class, () -> host.client(ORG, untrusted).addContact("1", "1", ORG, untrusted, new Date()));
		// A contact date two days back lies outside the tolerance the configuration sets.
		assertThrows(SException.class, () -> host.client(ORG, pid).addContact("1", "1", ORG, pid, new DateTime().minusDays(2).toDate()));
		// Neither rejected call stored anything for this test's patient.
		assertTrue(host.client(ORG, pid).listContacts(pid).isEmpty());
	}

	@Test
	void getsTheLastValidContactOfTheOrganisation() throws Exception {
		TRSSoapClient client = host.client(ORG, pid);
		// An older contact two hours back and a newer one now; GetContact must return the newer
		// one.
		client.addContact("1", "1", ORG, pid, new DateTime().minusHours(2).toDate());
		String last = client.addContact("2", "1", ORG, pid, new Date());

		// The CX id is spliced raw into XML, so its & must be escaped. The caller assertion
		// carries no local organisation id.
		String rsp = post(rst("Issue", "GetContact", "<wst:Claims Dialect='" + CLAIMS + "'><claims:resource-id>" + pid.replace("&", "&amp;") + "</claims:resource-id>"
				+ "<claims:organization-id>" + ORG + "</claims:organization-id></wst:Claims>"), TrsHost.assertion(ORG, pid, null)).body();
		// The response is matched only as text, for a trid attribute holding the newer contact's
		// id.
		assertTrue(rsp.contains("trid=\"" + last + "\""), rsp);
	}

	@Test
	void delegatesTheLastContactToAProviderWithElgaRole() throws Exception {
		TRSSoapClient client = host.client(ORG, pid);
		client.addContact("1", "1", ORG, pid, new Date());

		// The target provider is given as a bare number; it reads the contact back below as
		// urn:oid:4711.
		String delegated = client.delegateContact(ORG, "4711", pid);
		TRContainer active = host.client("urn:oid:4711", pid).getActiveContact("urn:oid:4711", pid);
		assertEquals(delegated, active.getTRTrid());
		assertEquals(ORG, active.getTRProviderDelegatorOid());
		// K104 marks the delegated contact, which also records the delegating organisation.
		assertEquals("K104", active.getTRTrtype());
		// 4712 holds no ELGA role
		assertThrows(SException.class, () -> client.delegateContact("urn:oid:4711", "4712", pid));
	}

	@Test
	void invalidatesAContactByItsCancelId() throws Exception {
		TRSSoapClient client = host.client(ORG, pid);
		String trid = client.addContact("1", "1", ORG, pid, new Date());

		// Invalidating by trid keeps the contact in the listing and only changes its status.
		client.invalidateContact(trid);
		assertEquals("INVALIDATED", client.listContacts(pid).get(0).getTRTrstatus());
	}

	@Test
	void storesAnECardContactOnlyWhenItsTokenMatchesTheRequest() throws Exception {
		// "1234" plus 6 random hex characters gives a 10-character number, new on each run.
		String svnr = "1234" + UUID.randomUUID().toString().substring(0, 6);
		String patient = svnr + "^^^&1.2.40.0.10.1.4.3.1&ISO";
		// Milliseconds are dropped so that the token time, formatted to whole seconds, and the
		// ContactDate claim name the same instant.
		DateTime date = new DateTime().withMillisOfSecond(0);
		// The local organisation id VP1 matches the contract partner number inside the token.
		String ok = post(eCardRst(patient, date, svnr), TrsHost.assertion(ORG, patient, "VP1")).body();
		assertTrue(ok.contains("trid="), ok);

		// The token's insurance number 9999 differs from the one in the resource id, so the
		// service answers with HTTP 500.
		HttpResponse<String> otherPatient = post(eCardRst(patient, date, "9999"), TrsHost.assertion(ORG, patient, "VP1"));
		assertEquals(500, otherPatient.statusCode());
		// The assertion's VP2 differs from the VP1 in the token, which is also refused with HTTP
		// 500.
		HttpResponse<String> otherOrg = post(eCardRst(patient, date, svnr), TrsHost.assertion(ORG, patient, "VP2"));
		assertEquals(500, otherOrg.statusCode());
	}

	@Test
	void deleteDaemonExportsAndDeletesOldContacts() throws Exception {
		// Built directly and inserted into the database, because the service itself refuses a date
		// this old.
		TRSDto old = new TRSDto();
		old.setPk(UUID.randomUUID().toString());
		old.setProviderID(ORG);
		old.setPatientID(pid);
		old.setDate(new DateTime().minusYears(2).toDate());
		old.setContactType(1);
		old.setIdentificationMethod(1);
		old.setState(TRSDBAccess.STATE_ACTIVE.intValue());
		// The connection is closed in finally even when the insert fails.
		DtoConnect c = new DtoConnect(DtoTestDS.service(true), DtoTestDS.stl());
		c.open();
		try {
			c.insert(old, new TRSDtoHandle());
		} finally {
			c.close();
		}

		// Runs one pass of the daemon synchronously instead of waiting for its timer.
		host.daemon().runOnce();

		assertTrue(host.client(ORG, pid).listContacts(pid).isEmpty());
		// listFiles returns null when the exports folder does not exist, and the length check on
		// the next line then throws.
		File[] exports = dir.resolve("exports").toFile().listFiles((d, n) -> n.endsWith(".zip"));
		assertEquals(1, exports.length);
	}

	/**
	 * Builds a minimal smartcard SAML token carrying the quality, the contact time, the insurance
	 * number and contract partner VP1. It embeds the token Base64-encoded in an AddContactECard
	 * RST, together with resource id, organisation, contact type, ident method and date.
	 */
	private static String eCardRst(String patient, DateTime date, String svnr) throws Exception {
		String token = "<saml2:Assertion xmlns:saml2='urn:oasis:names:tc:SAML:2.0:assertion' ID='ecard'><saml2:AuthnStatement><saml2:AuthnContext>"
				+ "<saml2:AuthnContextClassRef>urn:oasis:names:tc:SAML:2.0:ac:classes:Smartcard</saml2:AuthnContextClassRef></saml2:AuthnContext></saml2:AuthnStatement>"
				+ "<saml2:AttributeStatement>" + TrsHost.attribute("PAT_Kontaktbestaetigung_Qualitaet", "card")
				+ TrsHost.attribute("PAT_Kontaktbestaetigung_Zeitpunkt", date.toString("yyyy-MM-dd'T'HH:mm:ss"))
				+ TrsHost.attribute("PAT_Patientenversicherungsnummer", svnr) + TrsHost.attribute("VP_Vertragspartnernummer", "VP1")
				+ "</saml2:AttributeStatement></saml2:Assertion>";
		// ContactDate uses DateTime.toString, which includes milliseconds and offset, while the
		// token time is formatted without a zone.
		return rst("Issue", "AddContactECard", "<wst:Claims Dialect='" + CLAIMS + "'><claims:resource-id>" + patient.replace("&", "&amp;") + "</claims:resource-id>"
				+ "<claims:organization-id>" + ORG + "</claims:organization-id><claims:contactType>1</claims:contactType>"
				+ "<claims:identMethod>1</claims:identMethod><claims:ContactDate>" + date + "</claims:ContactDate>"
				+ "<claims:eCardContactB64>" + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)) + "</claims:eCardContactB64></wst:Claims>");
	}

	/**
	 * RequestType is the WS-Trust 2005/12 namespace followed by "/" and requestType; TokenType is
	 * a fixed TRS prefix followed by tokenType, so for example "GetContact" ends in
	 * ":trs:GetContact".
	 */
	private static String rst(String requestType, String tokenType, String content) {
		return "<wst:RequestSecurityToken xmlns:wst='http://docs.oasis-open.org/ws-sx/ws-trust/200512' xmlns:claims='" + CLAIMS + "'>"
				+ "<wst:RequestType>http://docs.oasis-open.org/ws-sx/ws-trust/200512/" + requestType + "</wst:RequestType>"
				+ "<wst:TokenType>urn:tiani-spirit:bes:2013:trs:" + tokenType + "</wst:TokenType>" + content + "</wst:RequestSecurityToken>";
	}

	private static HttpResponse<String> post(String rst, org.w3c.dom.Element assertion) throws Exception {
		// The XML declaration is left out because the serialized assertion is spliced into the
		// security header.
		javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
		java.io.StringWriter w = new java.io.StringWriter();
		t.transform(new javax.xml.transform.dom.DOMSource(assertion), new javax.xml.transform.stream.StreamResult(w));
		// A SOAP 1.2 envelope, which matches the application/soap+xml content type set below.
		String soap = "<s:Envelope xmlns:s='http://www.w3.org/2003/05/soap-envelope'><s:Header><wsse:Security "
				+ "xmlns:wsse='http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd'>" + w
				+ "</wsse:Security></s:Header><s:Body>" + rst + "</s:Body></s:Envelope>";
		HttpRequest rq = HttpRequest.newBuilder(URI.create(host.url())).header("Content-Type", "application/soap+xml; charset=UTF-8")
				.POST(HttpRequest.BodyPublishers.ofString(soap)).build();
		// send does not throw on an HTTP error status, so the rejection tests read a 500 from
		// statusCode.
		return HttpClient.newHttpClient().send(rq, HttpResponse.BodyHandlers.ofString());
	}
}
