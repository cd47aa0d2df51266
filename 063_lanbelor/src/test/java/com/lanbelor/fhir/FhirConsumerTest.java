/*
 * Runs the PDQm, PIXm and Subscription consumers and the two audit creators against a local FHIR
 * R4 server on a free port under /fhir. A server interceptor records the Authorization and X-Test
 * headers of incoming requests into static lists. An anonymous STL collects everything a consumer
 * logs into the per-test logged list. Before each test the Patient resources are wiped and three
 * are created (Green/Hector L1, Greenwood/Anna L2, Brown/Tom L3), so counts in the tests start
 * from three; Subscription resources are not reset.
 */
package com.lanbelor.fhir;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.audit.dicomsupp95.Audit;
import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.interceptor.api.Hook;
import ca.uhn.fhir.interceptor.api.Pointcut;
import ca.uhn.fhir.rest.api.server.RequestDetails;
import ca.uhn.fhir.rest.server.exceptions.ResourceNotFoundException;

import com.lanbelor.config.interfaces.WSEConnectProperty;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.fhir.audit.PDQQueryAuditCreator;
import com.lanbelor.fhir.audit.PIXQueryAuditCreator;
import com.lanbelor.fhir.client.TokenHolder;
import com.lanbelor.fhir.client.TokenType;
import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.lanbelor.fhir.pdq.PDQFhirConsumer;
import com.lanbelor.fhir.pix.PIXFhirConsumer;
import com.lanbelor.fhir.pix.PIXQueryResponse;
import com.lanbelor.fhir.pix.SubscriptionConsumer;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLLevel;

import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.OperationOutcome;
import org.hl7.fhir.r4.model.Parameters;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Subscription;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The PDQm, PIXm and Subscription consumers against the FHIR server stand-in.
 */
class FhirConsumerTest {

	/**
	 * Local identifiers such as L1 use this system, and patient() gives each one a twin under
	 * NATIONAL with an N prefix, so L1 pairs with NL1.
	 */
	private static final String LOCAL = "urn:oid:1.2.3.4";
	private static final String NATIONAL = "urn:oid:1.2.40.0.10.1.4.3.1";

	private static FhirServerStandIn server;
	/**
	 * These are copy-on-write lists because the hook appends on server request threads while test
	 * code reads them; they are never cleared, so they gather headers from every test in the
	 * class.
	 */
	private static final List<String> authorizations = new CopyOnWriteArrayList<>();
	private static final List<String> testHeaders = new CopyOnWriteArrayList<>();
	/**
	 * This is an instance field, so under JUnit's default per-method lifecycle each test starts
	 * with an empty log.
	 */
	private final List<STLContent<?>> logged = new ArrayList<>();
	/**
	 * Only addContent is overridden and the level is dropped, so tests see the content objects in
	 * the order they were logged.
	 */
	private final STL stl = new STL() {
		@Override
		public void addContent(STLLevel level, STLContent<?> content) {
			logged.add(content);
		}
	};

	@BeforeAll
	static void start() throws Exception {
		server = new FhirServerStandIn(FhirContext.forR4()).start(0, "/fhir");
		server.registerInterceptor(new Object() {
			// Runs for each incoming request before it is handled, and a header is recorded only
			// when it is present.
			@Hook(Pointcut.SERVER_INCOMING_REQUEST_PRE_HANDLED)
			public void headers(RequestDetails rq) {
				if (rq.getHeader("Authorization") != null) authorizations.add(rq.getHeader("Authorization"));
				if (rq.getHeader("X-Test") != null) testHeaders.add(rq.getHeader("X-Test"));
			}
		});
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@BeforeEach
	void patients() {
		// Deleting and recreating keeps feeds, merges and deletes from earlier tests from changing
		// the counts; the server assigns new logical ids each time.
		server.all("Patient").forEach(p -> server.delete("Patient", p.getIdElement().getIdPart()));
		server.create(patient("Green", "Hector", "L1"));
		server.create(patient("Greenwood", "Anna", "L2"));
		server.create(patient("Brown", "Tom", "L3"));
	}

	private static Patient patient(String family, String given, String local) {
		Patient p = new Patient();
		// The local identifier is added first, which the merge check relies on when it reads
		// getIdentifierFirstRep.
		p.addIdentifier().setSystem(LOCAL).setValue(local);
		p.addIdentifier().setSystem(NATIONAL).setValue("N" + local);
		p.addName().setFamily(family).addGiven(given);
		return p;
	}

	@Test
	void baseClientSendsConfiguredHeadersTokenAndLogsTheExchange() throws Exception {
		WSEImpl wse = new WSEImpl(server.url());
		// A property not marked as payload is expected to arrive as an HTTP header, so the
		// interceptor sees X-Test: from-config.
		wse.connectionProperties().connectProperties().put("X-Test", property("X-Test", "from-config", false));
		wse.connectionProperties().connectProperties().put("body", property("X-Payload", "not-a-header", true));
		PIXFhirConsumer consumer = new PIXFhirConsumer(wse);

		// An IHE_SAML token must reach the server as Authorization: IHE-SAML c2FtbA==, that is,
		// the scheme name followed by the token value as given.
		consumer.queryFoParameters(new Identifier().setSystem(LOCAL).setValue("L1"), null, new TokenHolder("c2FtbA==", TokenType.IHE_SAML), stl);

		assertEquals(List.of("from-config"), testHeaders);
		assertEquals(List.of("IHE-SAML c2FtbA=="), authorizations);
		assertTrue(logged.stream().anyMatch(c -> "fhir request".equals(c.getDescription())));
		// The response is logged as bytes under the description fhir response, and its text holds
		// status: 200 and the Parameters body with targetIdentifier.
		String response = logged.stream().filter(c -> "fhir response".equals(c.getDescription())).map(c -> new String((byte[]) c.getContent())).findFirst().get();
		assertTrue(response.startsWith("status: 200") || response.contains("status: 200"), response);
		assertTrue(response.contains("targetIdentifier"));
	}

	private static WSEConnectProperty property(String key, String value, boolean payload) {
		return new WSEConnectProperty() {
			public String key() {
				return key;
			}

			public String value(Object inputData, Object stl) {
				return value;
			}

			public boolean isPayload() {
				return payload;
			}

			public boolean active() {
				return true;
			}
		};
	}

	@Test
	void pdqSearchesByDemographicsPageByPageAndRetrievesOnePatient() throws Exception {
		PDQFhirConsumer pdq = new PDQFhirConsumer(new URL(server.url()));
		Patient query = new Patient();
		query.addName().setFamily("green");

		// Family green matches Green and Greenwood but not Brown, and with the argument 1 each
		// page holds one of the two.
		Bundle first = pdq.queryForPatients(query, false, 1, false, null, stl);
		assertEquals(1, first.getEntry().size());
		assertTrue(pdq.hasMore());
		Bundle second = pdq.nextPage(stl);
		assertEquals(1, second.getEntry().size());
		// Two matches split over pages of one leave nothing after the second page.
		assertFalse(pdq.hasMore());
		assertNotEquals(((Patient) first.getEntryFirstRep().getResource()).getNameFirstRep().getFamily(),
				((Patient) second.getEntryFirstRep().getResource()).getNameFirstRep().getFamily());

		// Search parameters can also be passed as a name-value map.
		Bundle byAttributes = pdq.queryForPatients(Map.of("family", "Brown"), null, false, null, stl);
		assertEquals(1, byAttributes.getEntry().size());

		Patient exact = new Patient();
		exact.addIdentifier().setSystem(LOCAL).setValue("L2");
		// With identifier L2 and the true flag the result is a list; the logical id of its first
		// entry is then read back through retrievePatient.
		List<Patient> found = pdq.queryForPatients(exact, true, stl);
		assertEquals("Anna", found.get(0).getNameFirstRep().getGivenAsSingleString());
		assertEquals("Anna", pdq.retrievePatient(found.get(0).getIdElement().getIdPart(), stl).getNameFirstRep().getGivenAsSingleString());
	}

	@Test
	void pixQueryCrossReferencesAndReportsAnUnknownPatient() throws Exception {
		PIXFhirConsumer pix = new PIXFhirConsumer(new URL(server.url()));

		// Only the other identifier comes back, and its system lacks the urn:oid: prefix that the
		// stored NATIONAL value has: L1 yields system 1.2.40.0.10.1.4.3.1 and value NL1.
		List<Identifier> ids = pix.queryForIdentifiers(new Identifier().setSystem(LOCAL).setValue("L1"), null, stl);
		assertEquals(1, ids.size());
		assertEquals("1.2.40.0.10.1.4.3.1", ids.get(0).getSystem());
		assertEquals("NL1", ids.get(0).getValue());

		// a failed query has no Parameters: the response refuses it before looking at the error
		SException e = assertThrows(SException.class, () -> pix.queryFoParameters(new Identifier().setSystem(LOCAL).setValue("XX"), null, stl));
		assertEquals(SExceptionInfoHl7V3Client.PIXQueryResponseIsNull, e.getInfo());

		// a server error carrying an OperationOutcome becomes one error per issue
		OperationOutcome oo = new OperationOutcome();
		oo.addIssue().setSeverity(OperationOutcome.IssueSeverity.ERROR).setCode(OperationOutcome.IssueType.NOTFOUND);
		// The response is built directly, without a request: a ResourceNotFoundException whose
		// OperationOutcome holds one ERROR issue of type NOTFOUND yields one PatientNotFoundInPIX
		// error and a failed response with no patient.
		PIXQueryResponse notFound = new PIXQueryResponse(new Parameters(), new ResourceNotFoundException("unknown", oo), new Identifier().setValue("XX"), stl);
		assertFalse(notFound.isSuccess());
		assertFalse(notFound.patientExists());
		assertEquals(1, notFound.getErrors().size());
		assertEquals(SExceptionInfoHl7V3Client.PatientNotFoundInPIX, notFound.getErrors().get(0).getInfo());
		// any other failure is thrown
		assertThrows(SException.class, () -> new PIXQueryResponse(new Parameters(), new IllegalStateException("down"), new Identifier().setValue("XX"), stl));
	}

	@Test
	void pixFeedCreatesUpdatesMergesDeletesAndSendsBundles() throws Exception {
		PIXFhirConsumer pix = new PIXFhirConsumer(new URL(server.url()));

		// Feeding with false adds a patient, so three from the reset plus one makes four.
		Patient created = pix.feedPatient(patient("White", "Eve", "L9"), false, stl);
		assertEquals(4, server.all("Patient").size());
		Patient renamed = patient("Whyte", "Eve", "L9");
		// The same local identifier L9 with a new family name updates the stored patient instead
		// of adding one, so the count stays at four.
		pix.feedPatient(renamed, false, stl);
		assertEquals(4, server.all("Patient").size());
		assertEquals("Whyte", ((Patient) server.get("Patient", created.getIdElement().getIdPart())).getNameFirstRep().getFamily());

		// The first identifier, L1, survives, and the patient holding L2 gets a REPLACEDBY link to
		// it.
		pix.mergePatients(new Identifier().setSystem(LOCAL).setValue("L1"), new Identifier().setSystem(LOCAL).setValue("L2"), stl);
		Patient donor = server.all("Patient").stream().map(Patient.class::cast).filter(p -> "L2".equals(p.getIdentifierFirstRep().getValue())).findFirst().get();
		assertEquals(Patient.LinkType.REPLACEDBY, donor.getLinkFirstRep().getType());
		assertEquals("L1", donor.getLinkFirstRep().getOther().getIdentifier().getValue());

		// Feeding with true deletes the L9 patient, bringing the count down to three.
		pix.feedPatient(patient("Whyte", "Eve", "L9"), true, stl);
		assertEquals(3, server.all("Patient").size());
		// deleting a patient the server does not know comes back as an error issue
		Exception e = assertThrows(Exception.class, () -> pix.feedPatient(patient("Nobody", "No", "L0"), true, stl));
		assertTrue(e.getMessage().contains("NOTFOUND"), e.getMessage());
		assertThrows(IllegalArgumentException.class, () -> pix.sendFeed(new Patient(), false, stl));

		Bundle feed = new Bundle().setType(Bundle.BundleType.TRANSACTION);
		feed.addEntry().setResource(patient("Black", "Jack", "L7")).getRequest().setMethod(Bundle.HTTPVerb.POST).setUrl("Patient");
		// The one POST entry adds a patient, making four, and the reply is a transaction-response
		// bundle.
		Bundle rsp = pix.sendFeed(feed, stl);
		assertEquals(Bundle.BundleType.TRANSACTIONRESPONSE, rsp.getType());
		assertEquals(4, server.all("Patient").size());
	}

	@Test
	void subscriptionsAreCreatedUpdatedAndDeleted() throws Exception {
		SubscriptionConsumer consumer = new SubscriptionConsumer(new URL(server.url()));
		Subscription subscription = new Subscription().setCriteria("Patient?identifier=" + LOCAL + "|").setStatus(Subscription.SubscriptionStatus.REQUESTED);
		subscription.getChannel().setType(Subscription.SubscriptionChannelType.RESTHOOK).setEndpoint("http://localhost:9/notify");
		consumer.create(subscription, stl);
		// The id is read from the server because create's result is not used; get(0) holds because
		// this test is the only one that creates a Subscription and it deletes it at the end.
		String id = server.all("Subscription").get(0).getIdElement().getIdPart();

		// Setting the id makes the update replace the stored resource rather than create another
		// one.
		subscription.setId(id);
		subscription.setStatus(Subscription.SubscriptionStatus.OFF);
		consumer.update(subscription, stl);
		assertEquals(Subscription.SubscriptionStatus.OFF, ((Subscription) server.get("Subscription", id)).getStatus());

		consumer.delete(id, stl);
		assertTrue(server.all("Subscription").isEmpty());
	}

	@Test
	void auditsNameTheTransactionThePatientsAndTheHeaders() throws Exception {
		Bundle bundle = new Bundle();
		bundle.addEntry().setResource(patient("Green", "Hector", "L1"));
		Map<String, List<String>> headers = Map.of("Accept", List.of("application/fhir+json"));
		URL endpoint = new URL(server.url() + "/Patient?family=green");

		Element pdq = new PDQQueryAuditCreator("SRC", endpoint, headers, true, bundle).getAudits(5).get(0).getXML();
		assertEquals("ITI-78", ((Element) pdq.getElementsByTagName("EventTypeCode").item(0)).getAttribute("csd-code"));
		assertEquals("PDC", ((Element) pdq.getElementsByTagName("AuditSourceIdentification").item(0)).getAttribute("AuditEnterpriseSiteID"));
		NodeList objects = pdq.getElementsByTagName("ParticipantObjectIdentification");
		assertEquals("L1^^^&urn:oid:1.2.3.4&ISO", ((Element) objects.item(0)).getAttribute("ParticipantObjectID"));
		NodeList details = ((Element) objects.item(2)).getElementsByTagName("ParticipantObjectDetail");
		// A header map entry is written Base64-encoded as the key, a colon and the List's
		// toString, so Accept with one value decodes to Accept:[application/fhir+json].
		assertEquals("Accept:[application/fhir+json]", new String(Base64.getDecoder().decode(((Element) details.item(1)).getAttribute("value"))));

		Parameters parameters = new Parameters();
		parameters.addParameter().setName("targetIdentifier").setValue(new Identifier().setSystem(NATIONAL).setValue("N1"));
		List<Audit> pix = new PIXQueryAuditCreator("SRC", endpoint, headers, false, parameters).getAudits(5);
		Element xml = pix.get(0).getXML();
		assertEquals("ITI-83", ((Element) xml.getElementsByTagName("EventTypeCode").item(0)).getAttribute("csd-code"));
		assertEquals("N1^^^&1.2.40.0.10.1.4.3.1&ISO", ((Element) xml.getElementsByTagName("ParticipantObjectIdentification").item(0)).getAttribute("ParticipantObjectID"));
	}
}
