/*
 * Drives the patient trace plugin against a local HttpServer that answers FHIR Patient searches.
 * Each test sets the bundle the server answers with, calls getPatient, and then reads the decoded
 * query and the Authorization header that the server's handler stored. The server, the test
 * configuration and the web app start once in start(), and stop() only calls cfg.close(). Plugin
 * calls run in a session whose user is a proxy holding one SAML assertion; the last test calls the
 * RPC service as a logged-in web app user. All tests share the static answer and query fields, so
 * each test sets them before the call it checks.
 */
package com.lanbelor.ehr.base.plugin.patienttracegwtmodule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.data.PatientTraceGetPatientRq;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.data.PatientTraceGetPatientRsp;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.gwt.remoting.server.EhrRS_PatientTraceGwtModuleImpl;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.Patient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The patient trace plugin as the web app runs it: found by its PluginCfg.xml, configured by its
 * PatientTraceGwtModuleEBP element of the EhrBase configuration (the shipped one with the test's element added,
 * its FhirClient pointing at a FHIR server stand-in on 127.0.0.1), called through its plugin interface and, by a user of
 * the web app's log-in, its RPC service.
 */
class PatientTraceGwtModuleEBPTest {

	/**
	 * The identifier system whose id the plugin must put into the identifier search parameter;
	 * pids in other systems must not be chosen.
	 */
	private static final String NHS = "https://fhir.nhs.uk/Id/nhs-number";

	private static EhrApplication app;
	private static HttpServer fhir;
	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;
	/** the bundle the stand-in answers with */
	private static volatile Bundle answer = new Bundle();
	/** query and Authorization header of the last search the stand-in received */
	private static volatile String query;
	/**
	 * The three fields are volatile because the server's handler thread writes query and
	 * authorization and reads answer, while the test thread does the reverse.
	 */
	private static volatile String authorization;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		// Port 0 lets the system pick a free port, which is read back through
		// getAddress().getPort() for the plugin configuration.
		fhir = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fhir.createContext("/fhir/Patient", exchange -> {
			// The raw query is URL-decoded so the assertions can match the identifier system and
			// the "|" separator literally.
			query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			authorization = exchange.getRequestHeaders().getFirst("Authorization");
			// The reply is the current answer encoded as R4 JSON, with its byte count as the
			// content length.
			byte[] body = FhirContext.forR4Cached().newJsonParser().encodeResourceToString(answer).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/fhir+json");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		fhir.start();
		cfg.start(() -> fhir.stop(0));
		// The FhirClient's base URL ends in /fhir, so Patient searches reach the /fhir/Patient
		// context above; the port is known only after the server has started.
		cfg.plugin("<PatientTraceGwtModuleEBP key=\"PatientTraceGwtModuleEBP\">"
				+ "<FhirClient key=\"patientTrace\"><WSE key=\"patientTraceFhir\" url=\"http://127.0.0.1:" + fhir.getAddress().getPort() + "/fhir\"/></FhirClient>"
				+ "</PatientTraceGwtModuleEBP>");
		web = cfg.webApp();
		app = EhrApplication.getInstance();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/** A session of a user holding one SAML assertion (without audience, so for every endpoint). */
	private static EhrSessionBase session(String id) throws Exception {
		// An empty element in the SAML 2.0 assertion namespace serves as the assertion; the tests
		// only check that the encoded header contains "Assertion".
		Element assertion = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElementNS("urn:oasis:names:tc:SAML:2.0:assertion", "saml2:Assertion");
		SAMLAssertionContainer container = new SAMLAssertionContainer(List.of(new WrappedSAMLAssertion(assertion)));
		EhrSessionBase session = new EhrPlainSession(id);
		// The proxy answers getSAMLAssertionContainer with the container and hashCode with the
		// proxy's identity hash; every other method, equals and toString included, returns null.
		session.setUsr((EhrBaseUser) Proxy.newProxyInstance(EhrBaseUser.class.getClassLoader(), new Class<?>[] { EhrBaseUser.class },
				(p, m, a) -> "getSAMLAssertionContainer".equals(m.getName()) ? container : "hashCode".equals(m.getName()) ? System.identityHashCode(p) : null));
		app.addEhrSession(session);
		return session;
	}

	private static PatientTraceGwtModuleEBPAccess plugin(String id) throws Exception {
		// Each test passes its own session id; the session is added to the application before the
		// plugin access is requested from it.
		return (PatientTraceGwtModuleEBPAccess) session(id).getPluginAccess(PatientTraceGwtModuleEBPCreator.PLUGIN_NAME);
	}

	private static Bundle bundle(Patient... patients) {
		Bundle bundle = new Bundle();
		// The first entry is an Organization, so every answer also holds a non-patient resource
		// that the plugin has to pass over.
		bundle.addEntry().setResource(new Organization().setName("not a patient"));
		for (Patient patient : patients)
			bundle.addEntry().setResource(patient);
		return bundle;
	}

	private static Patient patient() {
		Patient patient = new Patient();
		// Three given names and a prefix: the first test expects the first name as given name and
		// the second as middle name; the third name appears in no result.
		patient.addName().setFamily("Muster").addGiven("Max").addGiven("Karl").addGiven("Otto").addPrefix("Dr.");
		patient.setGender(Enumerations.AdministrativeGender.OTHER);
		patient.setBirthDateElement(new org.hl7.fhir.r4.model.DateType("1980-01-31"));
		patient.addTelecom().setSystem(ContactPoint.ContactPointSystem.PHONE).setUse(ContactPoint.ContactPointUse.HOME).setValue("111");
		patient.addTelecom().setSystem(ContactPoint.ContactPointSystem.PHONE).setUse(ContactPoint.ContactPointUse.MOBILE).setValue("222");
		patient.addTelecom().setSystem(ContactPoint.ContactPointSystem.EMAIL).setUse(ContactPoint.ContactPointUse.WORK).setValue("max@example.com");
		// The second address has only a city; the mapped patient shows the first address, with its
		// lines joined by a space.
		patient.addAddress().addLine("1 Main St").addLine("Flat 2").setPostalCode("1010").setCity("Wien").setCountry("AT");
		patient.addAddress().setCity("Graz");
		// Two identifiers, one in the NHS system and one in another, and both end up as pids of
		// the mapped patient.
		patient.addIdentifier().setSystem(NHS).setValue("9434765919");
		patient.addIdentifier().setSystem("urn:oid:1.2.3").setValue("H-1");
		patient.setDeceased(new org.hl7.fhir.r4.model.BooleanType(false));
		return patient;
	}

	@Test
	void searchByIdAndBirthdateAsksTheFhirServerWithTheUsersAssertionAndMapsThePatient() throws Exception {
		answer = bundle(patient());

		// Traced: id "9434765919" with birthdate "19800131" must produce
		// identifier=<NHS>|9434765919 and birthdate=1980-01-31 in the query, the date rewritten
		// with dashes.
		EhrPatientClientDto found = plugin("pt-s1").getPatient(new PatientTraceGetPatientRq("9434765919", "19800131"), null, new STLSoapSysOut()).getPatient();

		assertTrue(query.contains("_query=getpatient"), query);
		assertTrue(query.contains("identifier=" + NHS + "|9434765919"), query);
		assertTrue(query.contains("birthdate=1980-01-31"), query);
		assertTrue(authorization.startsWith("IHE-SAML "), authorization);
		// substring(9) skips "IHE-SAML ", which is nine characters; the rest is Base64 of the
		// assertion XML.
		assertTrue(new String(java.util.Base64.getDecoder().decode(authorization.substring(9)), StandardCharsets.UTF_8).contains("Assertion"));

		assertEquals("Muster", found.getFamilyName());
		assertEquals("Max", found.getGivenName());
		assertEquals("Karl", found.getMiddleName());
		assertEquals("Dr.", found.getNamePrefix());
		// Gender OTHER maps to the code "O".
		assertEquals("O", found.getSex());
		assertEquals("19800131", found.getBirthdate());
		// the mobile phone replaces the home phone
		assertEquals("222", found.getHomePhone());
		assertEquals("max@example.com", found.getEmailBusiness());
		assertEquals("1 Main St Flat 2", found.getStreetAddress());
		assertEquals("Wien", found.getCity());
		assertEquals(2, found.getPid().size());
		assertEquals("H-1", found.getPIPIDForDomain("urn:oid:1.2.3").get(0).getPatientID());
	}

	@Test
	void searchParametersGiveTheIdOfTheConfiguredDomain() throws Exception {
		// An empty bundle still sends a search but yields a null patient.
		answer = bundle();
		EhrPatientClientDto search = new EhrPatientClientDto();
		search.setBirthdate("19800131");
		// Of the two pids, only the one whose domain's universal id equals the NHS system is sent
		// in the query.
		search.addPid(pid("H-1", "urn:oid:1.2.3"));
		search.addPid(pid("9434765919", NHS));

		assertNull(plugin("pt-s2").getPatient(new PatientTraceGetPatientRq(search), null, new STLSoapSysOut()).getPatient());
		assertTrue(query.contains("identifier=" + NHS + "|9434765919"), query);

		// none or two ids in the domain end the request
		EhrPatientClientDto none = new EhrPatientClientDto();
		none.setBirthdate("19800131");
		none.addPid(pid("H-1", "urn:oid:1.2.3"));
		assertThrows(EhrException.class, () -> plugin("pt-s3").getPatient(new PatientTraceGetPatientRq(none), null, new STLSoapSysOut()));
		// search now holds two ids in the NHS domain, which is the second error case.
		search.addPid(pid("1111111111", NHS));
		assertThrows(EhrException.class, () -> plugin("pt-s3").getPatient(new PatientTraceGetPatientRq(search), null, new STLSoapSysOut()));
	}

	@Test
	void malformedBirthdateAndSecondPatientAreErrors() throws Exception {
		// query is reset, so that assertNull shows that no search was sent for the malformed date.
		query = null;
		assertThrows(EhrException.class, () -> plugin("pt-s4").getPatient(new PatientTraceGetPatientRq("9434765919", "31.01.1980"), null, new STLSoapSysOut()));
		assertNull(query);

		// A search that answers two patients is an error rather than a choice between them.
		answer = bundle(patient(), patient());
		assertThrows(EhrException.class, () -> plugin("pt-s4").getPatient(new PatientTraceGetPatientRq("9434765919", "19800131"), null, new STLSoapSysOut()));
	}

	@Test
	void loggedInUserSearchesPatientsThroughTheRpcService() throws Exception {
		HttpClient user = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", "Doctor");
		Patient other = patient();
		other.getNameFirstRep().setFamily("Huber");
		for (Patient patient : new Patient[] { patient(), other }) {
			// Each round answers a patient with a different family name, so each RPC result is
			// shown to come from its own search.
			answer = bundle(patient);

			EhrPatientClientDto found = ((PatientTraceGetPatientRsp) WebAppLogIn.rpc(new EhrRS_PatientTraceGwtModuleImpl(), WebAppLogIn.sessionId(user)).getPatient(new PatientTraceGetPatientRq("9434765919", "19800131"))).getPatient();

			assertEquals(patient.getNameFirstRep().getFamily(), found.getFamilyName());
			assertEquals("19800131", found.getBirthdate());
			assertTrue(query.contains("identifier=" + NHS + "|9434765919"), query);
		}
		// A malformed birthdate also ends the RPC call with an EhrException.
		assertThrows(EhrException.class,
				() -> WebAppLogIn.rpc(new EhrRS_PatientTraceGwtModuleImpl(), WebAppLogIn.sessionId(user)).getPatient(new PatientTraceGetPatientRq("9434765919", "31.01.1980")));
	}

	/**
	 * The domain is given only by its universal id, which is the value the plugin compares with
	 * the NHS system.
	 */
	private static EhrPIDClientDto pid(String id, String domainId) {
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(id);
		EhrDomainClientDto domain = new EhrDomainClientDto();
		domain.setAuthUniversalID(domainId);
		pid.setDomain(domain);
		return pid;
	}
}
