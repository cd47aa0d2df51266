/*
 * Starts the following once for the class: a GDA index on a free port, a TRS host that uses it, an
 * STS, and the web app with the TRS client plugin configured by config(false). Tests either make
 * RPC calls through a logged-in HTTP client or call the plugin access of a session built by
 * plugin(org), whose user hands one prepared assertion to every service. Each test instance gets a
 * fresh random patient id, so although the TRS host is shared, one test's contacts never enter
 * another test's counts. The mock test redeploys the plugin with useMock true and restores the
 * normal configuration in finally.
 */
package com.lanbelor.ehr.base.plugin.trsclient;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.pdqconsumer.user.PdqUser;
import com.lanbelor.ehr.base.plugin.trsclient.data.TreatmentData;
import com.lanbelor.ehr.base.plugin.trsclient.gwt.remoting.client.EhrRS_TrsClient;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientAddContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientDelegateContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientGetLastActiveContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientInvalidateContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientListContactsRq;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientAddContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientGetLastActiveContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientListContactsRsp;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.base.test.WebAppTestServer.RpcException;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.gwt.login.client.rpc.AuthenticationService;
import com.lanbelor.hpd.GdaIndexStandIns;
import com.lanbelor.sts.standin.STSStandIn;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.trs.TrsHost;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.net.ServerSocket;
import java.net.http.HttpClient;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.ws.Endpoint;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * The TRS client plugin as the web app runs it (found by its PluginCfg.xml, configured by its
 * TrsClientEBP element of the EhrBase configuration), calling the TRS service (069, shipped
 * configuration) with the assertion of the session's user: through its RPC service for a user of the web app's
 * log-in, and through its plugin access.
 */
class TrsClientEBPTest {

	/**
	 * The organisation used for the log-in and for the assertions of plugin(ORG); the TRS reports
	 * it as the contact's provider.
	 */
	private static final String ORG = "urn:oid:1.2.40.0.34.3.1.97";
	/** The TRS client's community domain: the regional domain of the log-in (LGPID), as shipped. */
	private static final String DOMAIN = "1.2.3.4.3";

	@TempDir
	static Path dir;

	private static EhrApplication app;
	private static Endpoint gdaIndex;
	private static TrsHost trs;
	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;

	/**
	 * JUnit creates a new instance for each test method, so every test gets its own patient id,
	 * for example T1a2b3c4d.
	 */
	private final String pid = "T" + UUID.randomUUID().toString().substring(0, 8);

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		int port;
		// The socket is opened only to learn a free port number and is closed before the GDA index
		// is published on that port. The same port goes into the TRS host's index url.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		gdaIndex = GdaIndexStandIns.publish(new GdaIndexStandIns.V09(), port);
		// Registers the endpoint's stop with cfg, so cfg.close() in stop() also shuts it down.
		cfg.start(gdaIndex::stop);
		trs = cfg.start(new TrsHost(dir, "http://127.0.0.1:" + port + "/gdaiws"));
		StsKeyStore.ensure();
		STSStandIn sts = new STSStandIn(0);
		cfg.standIn(sts, "http://localhost:8097/sts", sts.url());
		// The plugin element must be set before webApp() deploys. config reads trs.url(), so the
		// TRS host has to be started first.
		cfg.plugin(config(false));
		web = cfg.webApp();
		// The application instance is kept so plugin(org) can register its own sessions with it.
		app = EhrApplication.getInstance();
	}

	/**
	 * The plugin's element: the TRS service of the test, its treatment types (ambulant valid for an hour), the mock
	 * when useMock.
	 */
	private static String config(boolean useMock) {
		// 86400000 ms is one day and 3600000 ms is one hour. The ambulant contact's one hour is
		// what makes the first test's contact from two hours ago count as expired.
		return "<TrsClientEBP key=\"TrsClientEBP\" checkValidityTime=\"true\" useMock=\"" + useMock + "\"><WSE key=\"trsEndpoint\" url=\"" + trs.url() + "\">"
				+ "<AssertionsDelegationList key=\"assertionsDelegationList\" assertionsToDelegate=\"TREATMENT\"/></WSE>"
				+ "<EhrDomains key=\"EhrDomains\"><Domain key=\"regionalDomain\" domain=\"" + DOMAIN + "\" domainType=\"ISO\" patientIDType=\"LG_ID\"/></EhrDomains>"
				+ "<Domain key=\"communityDomain\" domain=\"" + DOMAIN + "\"/><TreatmentTypes key=\"TreatmentTypes\">"
				+ "<TreatmentType key=\"treatmentTypeAdmission\" value=\"K101\" validityTimeInMillis=\"86400000\"/>"
				+ "<TreatmentType key=\"treatmentTypeAmbulant\" value=\"K102\" validityTimeInMillis=\"3600000\"/>"
				+ "<TreatmentType key=\"treatmentTypeDischarge\" value=\"K103\" validityTimeInMillis=\"86400000\"/>"
				+ "<TreatmentType key=\"treatmentTypeDelegation\" value=\"K104\" validityTimeInMillis=\"86400000\"/>"
				+ "</TreatmentTypes></TrsClientEBP>";
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/**
	 * The plugin of a session whose user holds the assertion of the organisation for the patient.
	 */
	private TrsClientEBPAccess plugin(String org) throws Exception {
		// The assertion is issued for this test's patient (cx), so the returned plugin can only
		// act on that patient for the given organisation.
		Element assertion = TrsHost.assertion(org, cx(), null);
		EhrSessionBase session = new EhrPlainSession("trs-" + UUID.randomUUID());
		// The session is registered with the application before its plugin access is requested.
		app.addEhrSession(session);
		session.setUsr(new PdqUser(org) {
			@Override
			public Element[] getAssertionsForWSE(WSE wse, STLSoap log) {
				return new Element[] {assertion};
			}
		});
		return (TrsClientEBPAccess) session.getPluginAccess(TrsClientEBPCreator.PLUGIN_NAME);
	}

	private String cx() {
		// HL7 CX form: the id, then the assigning authority as &domain&ISO. For example,
		// T1a2b3c4d^^^&1.2.3.4.3&ISO.
		return pid + "^^^&" + DOMAIN + "&ISO";
	}

	private EhrPatientClientDto patient() {
		EhrDomainClientDto domain = new EhrDomainClientDto();
		domain.setAuthUniversalID(DOMAIN);
		domain.setAuthUniversalIDType("ISO");
		EhrPIDClientDto id = new EhrPIDClientDto();
		id.setPatientID(pid);
		id.setDomain(domain);
		EhrPatientClientDto patient = new EhrPatientClientDto();
		// Mutable list, because several tests change the id or flags of get(0) on a fresh patient.
		patient.setPid(new ArrayList<EhrPIDClientDto>(List.of(id)));
		return patient;
	}

	@Test
	void loggedInUserAddsContactsAndListsThemWithTheirValidity() throws Exception {
		HttpClient user = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", "Doctor", ORG);
		// The ambulant contact starts two hours ago and is valid for an hour, so it has already
		// expired. The admission starts now and is valid for a day, so it is still active.
		String ambulant = ((TrsClientAddContactRsp) web.call(user, EhrRS_TrsClient.class, "addContactAmbulant",
				new TrsClientAddContactRq(null, new DateTime().minusHours(2).toDate(), patient()))).getContactID();
		String admission = ((TrsClientAddContactRsp) web.call(user, EhrRS_TrsClient.class, "addContactAdmission",
				new TrsClientAddContactRq(null, new Date(), patient()))).getContactID();

		List<TreatmentData> all = ((TrsClientListContactsRsp) web.call(user, EhrRS_TrsClient.class, "listContactsGdaAll",
				new TrsClientListContactsRq(patient(), -1))).getContacts();
		// Both contacts belong to this instance's fresh patient, so the count is exactly two.
		assertEquals(2, all.size());
		TreatmentData first = all.stream().filter(t -> t.getID().equals(ambulant)).findFirst().get();
		assertEquals("K102", first.getType());
		assertTrue(first.isExpired(), "the ambulant contact is valid for an hour");
		TreatmentData last = ((TrsClientGetLastActiveContactRsp) web.call(user, EhrRS_TrsClient.class,
				"getLastActiveContact", new TrsClientGetLastActiveContactRq(patient(), -1))).getTRContact();
		// The last active contact is the admission, because the later-listed ambulant contact has
		// expired.
		assertEquals(admission, last.getID());
		assertFalse(last.isExpired());
		// a contact without id cannot be invalidated
		assertThrows(RpcException.class, () -> web.call(user, EhrRS_TrsClient.class, "invalidateContact", new TrsClientInvalidateContactRq("")));
	}

	/**
	 * The EHR portal's treatment list: a user of the portal's log-in (its login service: the STS's identity assertion)
	 * holds no assertion for the TRS until the patient's selection asks for the treatment assertion of the patient, with
	 * which the TRS adds and lists the patient's contacts; that of another patient is refused.
	 */
	@Test
	void portalUserListsThePatientsContactsWithTheTreatmentAssertion() throws Exception {
		// A plain client that is not logged in. The login service answers a successful form post
		// with a 302 redirect.
		HttpClient user = WebAppTestServer.client();
		assertEquals(302, web.post(user, "/EllaLin/EllaLin/LoginService", "application/x-www-form-urlencoded",
				"uid=JaneDoe&password=jane-secret&organisation=1.2.3.4.5.6&role=Doctor").statusCode());
		web.get(user, "/EllaLin/EllaLin.html");
		TrsClientListContactsRq list = new TrsClientListContactsRq(patient(), -1);
		// Without a treatment assertion the call fails, and the fault text contains wsse, the
		// WS-Security prefix.
		assertTrue(assertThrows(RpcException.class, () -> web.call(user, EhrRS_TrsClient.class, "listContacts", list)).response.contains("wsse"));

		// Requests the treatment assertion for this patient; the TRS calls that follow succeed
		// with it.
		web.call(user, AuthenticationService.class, "createTreatmentAssertion", patient(), "TREATMENT");
		String id = ((TrsClientAddContactRsp) web.call(user, EhrRS_TrsClient.class, "addContactAmbulant",
				new TrsClientAddContactRq(null, new Date(), patient()))).getContactID();
		List<TreatmentData> contacts = ((TrsClientListContactsRsp) web.call(user, EhrRS_TrsClient.class, "listContacts", list)).getContacts();
		assertEquals(List.of(id), contacts.stream().map(TreatmentData::getID).toList());
		// The provider is the log-in's organisation, 1.2.3.4.5.6, with urn:oid: put in front.
		assertEquals("urn:oid:1.2.3.4.5.6", contacts.get(0).getProviderOid());

		EhrPatientClientDto other = patient();
		other.getPid().get(0).setPatientID(pid + "-other");
		// Once the assertion has been requested for another patient id, listing the first patient
		// is refused with a fault containing Invalid.
		web.call(user, AuthenticationService.class, "createTreatmentAssertion", other, "TREATMENT");
		assertTrue(assertThrows(RpcException.class, () -> web.call(user, EhrRS_TrsClient.class, "listContacts", list)).response.contains("Invalid"));
	}

	@Test
	void delegatesAndInvalidatesContacts() throws Exception {
		TrsClientEBPAccess access = plugin(ORG);
		// The plugin access is called directly, with null as its second argument, instead of
		// through RPC.
		String id = access.addContactAdmission(new TrsClientAddContactRq(null, new Date(), patient()), null).getContactID();

		// Delegates the contact to organisation 4711. That organisation's own plugin then lists
		// the contact with provider urn:oid:4711, and the delegation carries an id different from
		// the original contact.
		String delegated = access.delegateContact(new TrsClientDelegateContactRq(cx(), ORG, "4711"), null).getTrID();
		assertEquals("urn:oid:4711", plugin("urn:oid:4711").listContactsGdaAll(new TrsClientListContactsRq(patient(), -1), null).getContacts().get(0).getProviderOid());
		assertNotEquals(id, delegated);

		// An invalidated contact is still listed, now with status STATUS_INVALIDATED.
		access.invalidateContact(new TrsClientInvalidateContactRq(id), null);
		assertEquals(TreatmentData.STATUS_INVALIDATED, access.listContactsGdaAll(new TrsClientListContactsRq(patient(), -1), null).getContacts().stream()
				.filter(t -> t.getID().equals(id)).findFirst().get().getStatus());
		// Called directly, an empty id throws EhrException; through RPC the same case arrives as
		// RpcException.
		assertThrows(EhrException.class, () -> access.invalidateContact(new TrsClientInvalidateContactRq(""), null));
	}

	@Test
	void answersFromTheMockWhenConfigured() throws Exception {
		// Redeploys the plugin with useMock true. The finally block restores the normal
		// configuration so other tests, in whatever order they run, reach the real TRS.
		cfg.plugin(config(true)).deploy();
		try {
			EhrPatientClientDto known = patient();
			// Patient id 1, flagged as local, is one for which the mock answers with contacts. The
			// admission below is refused for this patient.
			known.getPid().get(0).setPatientID("1");
			known.getPid().get(0).setFlagLocalPI();
			TrsClientEBPAccess access = plugin(ORG);
			assertFalse(access.listContacts(new TrsClientListContactsRq(known, -1), null).getContacts().isEmpty());
			assertThrows(EhrException.class, () -> access.addContactAdmission(new TrsClientAddContactRq(null, new Date(), known), null),
					"an admission cannot follow the patient's newest, active admission");

			EhrPatientClientDto other = patient();
			other.getPid().get(0).setFlagLocalPI();
			// A fresh local patient has no contacts in the mock, so the admission is accepted and
			// then listed first.
			String id = access.addContactAdmission(new TrsClientAddContactRq(null, new Date(), other), null).getContactID();
			assertEquals(id, access.listContacts(new TrsClientListContactsRq(other, -1), null).getContacts().get(0).getID());
			// The TRS holds no contacts for this patient, which shows the admission went only to
			// the mock.
			assertTrue(trs.client(ORG, cx()).listContacts(cx()).isEmpty(), "the mock does not call the TRS");
		} finally {
			// Runs even when an assertion above fails, so the shared web app never stays on the
			// mock.
			cfg.plugin(config(false)).deploy();
		}
	}
}
