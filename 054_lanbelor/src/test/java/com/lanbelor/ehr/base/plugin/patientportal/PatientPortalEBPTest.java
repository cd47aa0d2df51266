package com.lanbelor.ehr.base.plugin.patientportal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.patientportal.data.CheckAgreementRq;
import com.lanbelor.ehr.base.plugin.patientportal.data.CheckAgreementRsp;
import com.lanbelor.ehr.base.plugin.patientportal.data.GetPatientRq;
import com.lanbelor.ehr.base.plugin.patientportal.gwt.remoting.client.EhrRS_PatientPortal;
import com.lanbelor.ehr.base.plugin.patientportal.gwt.remoting.server.EhrRS_PatientPortalImpl;
import com.lanbelor.ehr.base.plugin.patientportal.handler.PatientPortalHandler;
import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPCreator;
import com.lanbelor.ehr.base.plugin.user.UserLdapTestServer;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.FakeServlet;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.base.test.WebAppTestServer.RpcException;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.lang.reflect.Proxy;
import java.net.http.HttpClient;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hl7.fhir.r4.model.Patient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The patient portal plugin as the web app runs it: found by its PluginCfg.xml, configured by its entry of
 * cs/EhrBase.xml, calling the PDQ consumer (PDQm at a FHIR server stand-in), the ADT source (the HL7 v3 PIX/PDQ
 * stand-in) and the Keycloak management plugin (users in the start's LDAP); its agreement check through its RPC service
 * for users of the web app's log-in.
 */
class PatientPortalEBPTest {

	private static EhrApplication app;
	private static UserLdapTestServer ldap;
	private static FhirServerStandIn fhir;
	private static EhrBaseTestCfg cfg;

	@BeforeAll
	static void start() throws Exception {
		ldap = new UserLdapTestServer();
		cfg = new EhrBaseTestCfg();
		cfg.start(ldap::stop);
		fhir = cfg.start(new FhirServerStandIn(FhirContext.forR4()).start(0, "/fhir"));
		// the ADT source feeds the HL7 v3 PIX/PDQ stand-in
		V3ManagerStandIn pixManager = new V3ManagerStandIn();
		cfg.standIn(pixManager, "http://localhost:8095/pixpdq", pixManager.url());
		// the shipped PDQ consumer asks the FHIR server stand-in; the portal wants newer agreements than the users accepted
		app = cfg.replaceAll("(?s)<PdqV3Client .*?</FhirClient>", "<FhirClient key=\"pdqm\"><WSE key=\"pdqmServer\" url=\"" + fhir.url() + "\"/></FhirClient>")
				.replace("protocol=\"SOAP\">", "protocol=\"FHIR\">")
				.replace("versionTermsOfUse=\"1.0\" versionDataPrivacy=\"1.0\"", "versionTermsOfUse=\"1.2\" versionDataPrivacy=\"2.10\"").deploy();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/** A portal user in LDAP (Keycloak directory) who accepted the given versions; returns its unique id. */
	private static String keycloakUser(String uid, String termsOfUse, String dataPrivacy) throws Exception {
		EhrSessionBase admin = new EhrPlainSession("pp-admin-" + uid);
		app.addEhrSession(admin);
		KeycloakUserRequest rq = new KeycloakUserRequest();
		rq.setUid(uid);
		rq.setPassword("Secret-1");
		rq.setSurname("Portal");
		rq.setName("Paula");
		rq.setPatientID("P-" + uid);
		rq.setKvnr("K" + uid);
		rq.setBirthdate("19800102");
		rq.setMail(uid + "@localhost");
		rq.setNBVersion(termsOfUse);
		rq.setDSVersion(dataPrivacy);
		return ((KeycloakManagementEBPAccess) admin.getPluginAccess(KeycloakManagementEBPCreator.PLUGIN_NAME)).addUser(rq, null).getUniqueIdentifier();
	}

	/** The session of a logged-in portal user: its Keycloak id and the patient id of its log-in (resource id). */
	private static EhrSessionBase session(String id, String userId, String resourceId) throws Exception {
		EhrSessionBase session = new EhrPlainSession(id);
		session.setUsr((EhrBaseUser) Proxy.newProxyInstance(EhrBaseUser.class.getClassLoader(), new Class<?>[] { EhrBaseUser.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "getUserID" -> userId;
					case "getResourceid" -> resourceId;
					case "isUserValid" -> true;
					case "hashCode" -> System.identityHashCode(proxy);
					case "equals" -> proxy == args[0];
					default -> null;
				}));
		app.addEhrSession(session);
		return session;
	}

	private static PatientPortalEBPAccess plugin(EhrSessionBase session) throws Exception {
		return (PatientPortalEBPAccess) session.getPluginAccess(PatientPortalEBPCreator.PLUGIN_NAME);
	}

	private static void patient(String family, String... domainAndIds) {
		Patient p = new Patient();
		p.addName().setFamily(family).addGiven("Paula");
		for (int i = 0; i < domainAndIds.length; i += 2)
			p.addIdentifier().setSystem("urn:oid:" + domainAndIds[i]).setValue(domainAndIds[i + 1]);
		fhir.create(p);
	}

	/** The RPC servlet serving the request of an HTTP session whose EHR session has a logged-in user. */
	static class TestServlet extends EhrRS_PatientPortalImpl {
		private static final long serialVersionUID = 1L;

		TestServlet(String httpSessionId) throws Exception {
			init(FakeServlet.config(Map.of()));
			perThreadRequest = new ThreadLocal<>();
			perThreadRequest.set(FakeServlet.request(FakeServlet.session(httpSessionId), Map.of("user-agent", "gwt-test")));
		}
	}

	@Test
	void browserGetsTheLocalPatientOfTheLoggedInUserAsFound() throws Exception {
		patient("Lokal", "1.2.3.4.1", "H-100", "1.2.3.4.2", "X-100");
		session("pp-rpc", null, "H-100^^^&1.2.3.4.1&ISO");

		EhrPatientClientDto patient = new TestServlet("pp-rpc").getPatient(new GetPatientRq()).getPatient();

		assertEquals("Lokal", patient.getFamilyName());
		assertEquals(2, patient.getPid().size());
	}

	@Test
	void patientOfAnotherDomainIsCompletedFromTheUserAndFedAsLocalPatient() throws Exception {
		patient("Fremd", "1.2.3.4.3", "R-200");
		String userId = keycloakUser("pp2", "1.0", "1.0");

		EhrPatientClientDto patient = plugin(session("pp-s2", userId, "R-200^^^&1.2.3.4.3&ISO")).getPatient(new GetPatientRq(), new STLSoapSysOut()).getPatient();

		assertEquals("Fremd", patient.getFamilyName());
		// the PIX manager links the regional id with a new id of the local working domain
		List<PixV3ClientResource> pix = new ArrayList<PixV3ClientResource>();
		((com.lanbelor.codesystem.model.COB) app.getEhrBaseService()).findObjects(new COBIteratorFilterClass(PixV3ClientResource.class), pix, true);
		List<PatID> linked = pix.get(0).queryForIdentfiers(new PatIdImpl("R-200^^^&1.2.3.4.3&ISO"), (String[]) null, new STLSoapSysOut(), null).getIDs();
		assertTrue(linked.stream().anyMatch(id -> "1.2.3.4.1".equals(id.getDomain()) && id.getID().startsWith("H")), linked.toString());
	}

	@Test
	void malformedOrUnknownPatientIdOfTheUserFailsTheLogin() throws Exception {
		assertThrows(EhrException.class, () -> plugin(session("pp-s3", null, "H-300")).getPatient(new GetPatientRq(), null));
		assertThrows(EhrException.class, () -> plugin(session("pp-s4", null, null)).getPatient(new GetPatientRq(), null));
		assertThrows(EhrException.class, () -> plugin(session("pp-s5", null, "H-999^^^&1.2.3.4.1&ISO")).getPatient(new GetPatientRq(), null));
	}

	@Test
	void agreementPageIsShownToTheLoggedInUserWhoAcceptedAnOlderVersion() throws Exception {
		WebAppTestServer web = WebAppTestServer.start();
		HttpClient olderTerms = WebAppLogIn.client(web, keycloakUser("pp6", "1.1", "2.10"), "Paula Portal", "Patient");
		HttpClient olderPrivacy = WebAppLogIn.client(web, keycloakUser("pp7", "1.2", "2.9"), "Paula Portal", "Patient");
		HttpClient current = WebAppLogIn.client(web, keycloakUser("pp8", "1.2.0", "2.10"), "Paula Portal", "Patient");

		assertEquals("http://localhost:8080/PatientPortal.html#agreement",
				((CheckAgreementRsp) web.call(olderTerms, EhrRS_PatientPortal.class, "checkAgreement", new CheckAgreementRq())).getUrlAgreement());
		assertEquals("http://localhost:8080/PatientPortal.html#agreement",
				((CheckAgreementRsp) web.call(olderPrivacy, EhrRS_PatientPortal.class, "checkAgreement", new CheckAgreementRq())).getUrlAgreement());
		assertNull(((CheckAgreementRsp) web.call(current, EhrRS_PatientPortal.class, "checkAgreement", new CheckAgreementRq())).getUrlAgreement());
		assertEquals(1, new PatientPortalHandler().compareVersions("1.10", "1.9"));
		// the web app's log-in gives no patient id (resource id): the portal finds no patient for the user
		assertThrows(RpcException.class, () -> web.call(current, EhrRS_PatientPortal.class, "getPatient", new GetPatientRq()));
	}
}
