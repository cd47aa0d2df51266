/*
 * Runs the audit viewer plugin against two local servers: a loopback HTTP server that records the
 * URI and Authorization header of each request and answers {"count":2}, and a FHIR server holding
 * AuditEvents for two patients. start() registers both with cfg, adds the plugin element, then
 * starts the web app, and stop() closes cfg. Tests reach the plugin either directly through
 * plugin(...), which builds a session around a proxied user, or through the RPC servlet after a
 * log-in. lastQuery and lastAuthorization are shared between the server thread and the tests, so a
 * test that asserts no request was sent resets lastQuery first.
 */
package com.lanbelor.ehr.base.plugin.auditviewergwtmodule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.LoadSharedConfigRq;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRq;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRsp;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.gwt.remoting.server.EhrRS_AuditViewerGwtModuleImpl;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.gwt.remoting.server.EhrRS_AuditViewerGwtModuleMockImpl;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.hl7.fhir.r4.model.AuditEvent;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Reference;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The audit viewer plugin as the web app runs it: found by its PluginCfg.xml, configured by its
 * AuditViewerGwtModuleEBP element of the EhrBase configuration (the shipped one with the test's element added,
 * pointing at an audit repository stand-in and the FHIR server stand-in on this machine), called through its RPC service
 * by users of the web app's log-in and through its plugin interface. The user authorization plugin it asks decides from
 * the role of the session's user in the application's roles code system.
 */
class AuditViewerGwtModuleEBPTest {

	/**
	 * Application instance, read once the web app is up; plugin(...) registers its sessions here.
	 */
	private static EhrApplication app;
	/**
	 * Answers the syslog-side queries; bound to the loopback address on a port the system picks.
	 */
	private static HttpServer arr;
	private static String base;
	private static EhrBaseTestCfg cfg;
	private static FhirServerStandIn fhir;
	private static WebAppTestServer web;
	/**
	 * Written by the HTTP server's handler thread and read by the test thread, hence volatile;
	 * each request overwrites the previous value.
	 */
	private static volatile String lastQuery;
	private static volatile String lastAuthorization;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		// Port 0 asks the system for a free port, and backlog 0 takes the system default.
		arr = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		arr.createContext("/", exchange -> {
			lastQuery = exchange.getRequestURI().toString();
			lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
			// The fixed answer the syslog test compares the returned content with; as ASCII its 11
			// bytes equal its length in characters, which is the length sent below.
			byte[] body = "{\"count\":2}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		arr.start();
		// Registers the server's stop with cfg, so cfg.close() in stop() shuts it down without
		// delay.
		cfg.start(() -> arr.stop(0));
		// The port is read back from the bound address because port 0 was asked for.
		base = "http://127.0.0.1:" + arr.getAddress().getPort();
		// the FHIR AuditEvent endpoint: the FHIR server stand-in with two events of patient p1 and one of p2
		fhir = cfg.start(new FhirServerStandIn(FhirContext.forR4()).start(0, "/SpiritARR/r4"));
		// Each pair is an identifier value and the number of events made for that patient; the
		// restful test expects the same counts, 2 for p1 and 1 for p2.
		for (String[] id : new String[][] { { "p1", "2" }, { "p2", "1" } }) {
			Patient patient = new Patient();
			patient.addIdentifier().setValue(id[0]);
			// The events reference the id the server assigned, while p1 or p2 is only the value of
			// the patient's identifier.
			String reference = "Patient/" + fhir.create(patient).getIdElement().getIdPart();
			for (int i = 0; i < Integer.parseInt(id[1]); i++) {
				AuditEvent event = new AuditEvent();
				// The requestor flag is a mandatory element of an R4 AuditEvent agent.
				event.addAgent().setWho(new Reference(reference)).setRequestor(false);
				fhir.create(event);
			}
		}
		// Gives the plugin one syslog endpoint on the local HTTP server and one restful endpoint
		// at the FHIR server; sharedConfigListsTheConfiguredEndpoints expects exactly these two
		// lists, so changing them means changing that test.
		cfg.plugin("<AuditViewerGwtModuleEBP key=\"AuditViewerGwtModuleEBP\" enabled=\"true\">"
				+ "<Endpoints key=\"endpointsSyslog\"><WSE key=\"arrSyslog\" url=\"" + base + "/SpiritARR\"/></Endpoints>"
				+ "<Endpoints key=\"endpointsRestful\"><WSE key=\"arrFhir\" url=\"" + fhir.url() + "\"/></Endpoints>"
				+ "</AuditViewerGwtModuleEBP>");
		web = cfg.webApp();
		app = EhrApplication.getInstance();
	}

	@AfterAll
	static void stop() throws Exception {
		// Closes everything registered through cfg.start, including the HTTP server and the FHIR
		// server.
		cfg.close();
	}

	/**
	 * A session whose user holds an identity assertion and logs in with the given role.
	 */
	private static AuditViewerGwtModuleEBPAccess plugin(String id, String role) throws Exception {
		// Each call registers a new session under the given id, so the tests pass distinct ids.
		EhrPlainSession session = new EhrPlainSession(id);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// The assertion's ID attribute, "a-" followed by the session id, is what the syslog test
		// looks for in the decoded Authorization header.
		Element assertion = doc.createElementNS("urn:oasis:names:tc:SAML:2.0:assertion", "saml2:Assertion");
		assertion.setAttribute("ID", "a-" + id);
		doc.appendChild(assertion);
		// The proxy answers only the identity assertion, the login role and hashCode; every other
		// call, such as getUserID or getLoginOrganisationOID, returns null, so the roles lookup
		// first tries "Admin.null" and then falls back to "Admin". A method with another primitive
		// return type would throw on that null.
		session.setUsr((EhrBaseUser) Proxy.newProxyInstance(AuditViewerGwtModuleEBPTest.class.getClassLoader(),
				new Class<?>[] { EhrBaseUser.class }, (proxy, method, args) -> switch (method.getName()) {
					case "getIdentityAssertion" -> assertion;
					case "getLoginRole" -> role;
					// Returning null for an int would throw NullPointerException, so hashCode gets
					// the identity hash instead.
					case "hashCode" -> System.identityHashCode(proxy);
					default -> null;
				}));
		// The session is added to the application before its plugin access is asked for.
		app.addEhrSession(session);
		return (AuditViewerGwtModuleEBPAccess) session.getPluginAccess(AuditViewerGwtModuleEBPCreator.PLUGIN_NAME);
	}

	/** The role of cs/SpiritHealthPortalRoles.xml that holds the audit viewer's rules. */
	private static final String ADMIN = "Admin";

	/**
	 * Reads the arguments as key, value pairs: params("SOURCE_ID", "my source") gives
	 * {SOURCE_ID=my source}, params() gives an empty map, and an odd count throws
	 * ArrayIndexOutOfBoundsException when it reads past the last key.
	 */
	private static HashMap<String, String> params(String... keyValues) {
		HashMap<String, String> map = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2)
			map.put(keyValues[i], keyValues[i + 1]);
		return map;
	}

	/**
	 * Every direct plugin call in this class passes this null connection context.
	 */
	private static final EhrBasePluginConnectionContext NO_CONTEXT = null;

	/**
	 * A new log writing to standard output on each call.
	 */
	private static STLSoap t() {
		return new STLSoapSysOut();
	}

	@Test
	void sharedConfigListsTheConfiguredEndpoints() throws Exception {
		var config = plugin("av-1", ADMIN).loadSharedConfig(new LoadSharedConfigRq(), NO_CONTEXT, t()).getSharedConfig();

		assertEquals(List.of(base + "/SpiritARR"), config.getEndpointsSyslog());
		assertEquals(List.of(fhir.url()), config.getEndpointsRestful());
	}

	@Test
	void syslogQueryAsksTheRepositoryWithTheSyslogNamesAndTheUsersAssertion() throws Exception {
		// the client's atna type is overridden with syslog
		QueryAuditsRq rq = new QueryAuditsRq(base + "/SpiritARR", "/auditview/audit/count", "r4", params("SOURCE_ID", "my source"));

		String content = plugin("av-2", ADMIN).queryAtnaSyslog(rq, NO_CONTEXT, t()).getContent();

		assertEquals("{\"count\":2}", content);
		// The context is appended to the endpoint's path, SOURCE_ID is sent as sourceid, and the
		// space in "my source" is encoded as %20.
		assertEquals("/SpiritARR/auditview/audit/count?sourceid=my%20source", lastQuery);
		// "IHE-SAML " with its trailing space is 9 characters, so substring(9) is the Base64
		// payload; decoded, it must hold a-av-2, the assertion ID that plugin("av-2", ...) set.
		assertTrue(lastAuthorization.startsWith("IHE-SAML "), lastAuthorization);
		assertTrue(new String(Base64.getDecoder().decode(lastAuthorization.substring(9)), StandardCharsets.UTF_8).contains("a-av-2"));
	}

	@Test
	void restfulQueryOfTheLoggedInAdminFindsTheAuditEventsOfThePatient() throws Exception {
		// Logs in through the web app with the Admin role; the RPC calls below use this client's
		// session id.
		HttpClient admin = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", ADMIN);
		for (String[] patient : new String[][] { { "p1", "2" }, { "p2", "1" } }) {
			QueryAuditsRq rq = new QueryAuditsRq(fhir.url(), "/AuditEvent", "r4", params("FHIR_PATIENT_ID", patient[0]));

			String content = ((QueryAuditsRsp) WebAppLogIn.rpc(new EhrRS_AuditViewerGwtModuleImpl(), WebAppLogIn.sessionId(admin)).queryAtnaRestful(rq)).getContent();

			Bundle events = FhirContext.forR4Cached().newJsonParser().parseResource(Bundle.class, content);
			// The Bundle holds one entry per AuditEvent, so p1 yields 2 and p2 yields 1, the
			// counts made in start().
			assertEquals(Integer.parseInt(patient[1]), events.getEntry().size(), content);
		}
		// a host that is not configured is refused
		assertThrows(EhrException.class, () -> WebAppLogIn.rpc(new EhrRS_AuditViewerGwtModuleImpl(), WebAppLogIn.sessionId(admin)).queryAtnaRestful(new QueryAuditsRq("http://127.0.0.1:1/SpiritARR/r4", "/AuditEvent", "r4", params())));
	}

	@Test
	void queriesOutsideTheConfiguredEndpointsAreRejected() throws Exception {
		AuditViewerGwtModuleEBPAccess plugin = plugin("av-4", ADMIN);
		// Only the local HTTP server writes lastQuery, so the last assertion shows that neither
		// syslog call reached it.
		lastQuery = null;

		// a host that is not configured, a context leaving the host's path, a parameter without a mapping
		assertThrows(EhrException.class, () -> plugin.queryAtnaSyslog(new QueryAuditsRq("http://127.0.0.1:1/SpiritARR", "/auditview/audit", null, params()), NO_CONTEXT, t()));
		// %2E%2E is the percent-encoded form of "..", so the decoded context would climb above the
		// configured path.
		assertThrows(EhrException.class, () -> plugin.queryAtnaRestful(new QueryAuditsRq(fhir.url(), "/%2E%2E/admin", "r4", params()), NO_CONTEXT, t()));
		assertThrows(EhrException.class, () -> plugin.queryAtnaSyslog(new QueryAuditsRq(base + "/SpiritARR", "/auditview/audit", null, params("FHIR_PATIENT_ID", "p1")), NO_CONTEXT, t()));
		assertEquals(null, lastQuery);
	}

	@Test
	void aUserWhoseRoleLacksTheAuditViewerRulesIsRefused() throws Exception {
		// the Doctor's entries grant patient and document rules only; the roles' default refuses the rest
		AuditViewerGwtModuleEBPAccess plugin = plugin("av-5", "Doctor");
		lastQuery = null;

		// The refusal must come before any request is sent, so the test checks the SECURITY code
		// and then checks that lastQuery is still null.
		EhrException e = assertThrows(EhrException.class, () -> plugin.queryAtnaSyslog(new QueryAuditsRq(base + "/SpiritARR", "/auditview/audit", null, params()), NO_CONTEXT, t()));

		assertEquals(EhrExceptionCode.SECURITY, e.getExceptionCode());
		assertEquals(null, lastQuery);
	}

	@Test
	void mockServiceAnswersTheSyslogCountFromTheHostName() throws Exception {
		EhrRS_AuditViewerGwtModuleMockImpl mock = new EhrRS_AuditViewerGwtModuleMockImpl();

		// The mock answers without any server; the expected count, 20, is the number in the host
		// name.
		String content = mock.queryAtnaSyslog(new QueryAuditsRq("http://wild20audits:8081/SpiritARR", "/auditview/audit/count", "syslog", params())).getContent();

		assertEquals("{\"count\":20}", content);
	}
}
