/*
 * Runs the HPD consumer plugin against a local FHIR R4 directory and an in-memory LDAP server.
 * Both are filled and started once in start(), and their addresses are written into the plugin's
 * configuration before the web app starts. Each test then gets its own session from plugin(id)
 * under a distinct id and calls the plugin directly, or logs in a user and goes through the RPC
 * service. Shared state is kept in two places: hpd.rolesFail and the user.home property are
 * changed by single tests and set back in finally blocks, so later tests see the server and home
 * as start() left them.
 */
package com.lanbelor.ehr.base.plugin.hpdconsumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.CsvExportRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.CsvExportResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdBundleResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdCodeValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdPagingRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdResourceRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdStringValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.gwt.remoting.client.EhrRS_HpdConsumer;
import com.lanbelor.ehr.base.plugin.hpdconsumer.util.NoebisHPDRoleUtil;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.base.test.WebAppTestServer.RpcException;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.File;
import java.net.InetAddress;
import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.PractitionerRole;
import org.hl7.fhir.r4.model.Reference;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The HPD consumer plugin as the web app runs it: found by its PluginCfg.xml, configured by its
 * HpdConsumerEBP element of the EhrBase configuration (the shipped one with the test's element added,
 * pointing at an HPD stand-in and an in-memory LDAP server on this machine), called through its plugin
 * interface and, by a user of the web app's log-in, its RPC service.
 */
class HpdConsumerEBPTest {

	/**
	 * Base DN of the LDAP server; it also forms the admin bind principal and the DN of the one
	 * person entry.
	 */
	private static final String BASE = "dc=example,dc=com";
	/**
	 * Identifier system of the organizations; the token searches and the CSV export's ORG1 and
	 * ORG2 ids are values under it.
	 */
	private static final String ORG_ID = "urn:noe:lkh:organization:id";
	/**
	 * Identifier system whose value "jdoe" ties the practitioner to the LDAP uid and to the user
	 * id used by the directory search and the role lookup.
	 */
	private static final String AD_ID = "urn:noe:lkh:activedirectory:id";

	private static EhrApplication app;
	private static HpdStandIn hpd;
	private static InMemoryDirectoryServer ldap;
	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;

	@TempDir
	static Path home;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		hpd = cfg.start(new HpdStandIn());
		// Three organizations o1..o3 named "Klinikum 1".."Klinikum 3", so a name search for
		// "Klinikum" matches all three; with a count of 2 that gives one page of 2 and one page of
		// 1.
		for (int i = 1; i <= 3; i++) {
			Organization organization = new Organization();
			organization.setId("o" + i);
			organization.setName("Klinikum " + i);
			organization.addIdentifier().setSystem(ORG_ID).setValue("ORG" + i);
			hpd.organizations.add(organization);
		}
		Practitioner practitioner = new Practitioner();
		practitioner.setId("p1");
		practitioner.addIdentifier().setSystem(AD_ID).setValue("jdoe");
		practitioner.addIdentifier().setSystem("urn:noe:lkh:activedirectory:department").setValue("Radiologie");
		practitioner.addName(new HumanName().setFamily("Doe").addGiven("Jane"));
		hpd.practitioners.add(practitioner);
		// The only role links p1 to o1, so a role lookup at ORG1 succeeds, one at ORG2 finds
		// nothing, and the ORG1 export gets exactly one data row.
		PractitionerRole role = new PractitionerRole();
		role.setId("r1");
		role.setPractitioner(new Reference("Practitioner/p1"));
		role.setOrganization(new Reference("Organization/o1"));
		role.addIdentifier().setSystem("urn:spirit:application:id").setValue("SpiritEHR");
		role.addCode().addCoding().setSystem("urn:noe:lkh:practitionerrole:code").setCode("Arzt");
		hpd.roles.add(role);

		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.addAdditionalBindCredentials("cn=admin," + BASE, "secret");
		// Port 0 lets the system choose a free loopback port, which getListenPort reads back when
		// the configuration is built.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: " + BASE, "objectClass: domain", "dc: example");
		ldap.add("dn: uid=jdoe," + BASE, "objectClass: inetOrgPerson", "uid: jdoe", "cn: Jane Doe", "sn: Doe", "givenName: Jane",
				"o: Klinikum 1", "title: Dr.", "mail: jane.doe@example.com");
		ldap.startListening();
		// The LDAP shutdown is handed to cfg, as the HPD server was; stop() only calls
		// cfg.close().
		cfg.start(() -> ldap.shutDown(true));

		// The "denied" directory comes before "ldap" and binds with wrong credentials, so a
		// directory search must move past a failed bind to reach the working entry.
		cfg.plugin("<HpdConsumerEBP key=\"HpdConsumerEBP\" fhirVersion=\"R4\">"
				+ "<WSE key=\"hpdConsumerUrl\" url=\"" + hpd.url() + "\"/>"
				+ "<Directory key=\"denied\" directoryType=\"ldap\" url=\"ldap://127.0.0.1:" + ldap.getListenPort() + "/" + BASE
				+ "\" principal=\"cn=admin," + BASE + "\" credentials=\"wrong\"/>"
				+ "<Directory key=\"ldap\" directoryType=\"ldap\" url=\"ldap://127.0.0.1:" + ldap.getListenPort() + "/" + BASE
				+ "\" principal=\"cn=admin," + BASE + "\" credentials=\"secret\"/>"
				+ "</HpdConsumerEBP>");
		// Started only after the plugin element is added, since the web app reads the
		// configuration it is given.
		web = cfg.webApp();
		app = EhrApplication.getInstance();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/**
	 * Registers a new session with the application and looks up the plugin access by PLUGIN_NAME;
	 * each test passes its own id so their sessions stay apart.
	 */
	private static HpdConsumerEBPAccess plugin(String id) throws Exception {
		EhrSessionBase session = new EhrPlainSession(id);
		app.addEhrSession(session);
		return (HpdConsumerEBPAccess) session.getPluginAccess(HpdConsumerEBPCreator.PLUGIN_NAME);
	}

	/**
	 * The response carries the bundle as an XML string, so it is parsed with the R4 parser before
	 * its entries are checked.
	 */
	private static Bundle bundle(HpdBundleResponse rsp) {
		return FhirContext.forR4Cached().newXmlParser().parseResource(Bundle.class, rsp.getBundle());
	}

	@Test
	void searchPagesThroughTheOrganizationsOfTheDirectory() throws Exception {
		HpdConsumerEBPAccess plugin = plugin("hpd-s1");
		// Count 2 over three matches: the first page has total 3 and 2 entries, next holds
		// Klinikum 3, previous from there returns 2 entries, and previous from the first page
		// gives null.
		HpdSearchRequest rq = new HpdSearchRequest("Organization", 2);
		rq.addParameter("name", new HpdStringValue("Klinikum"));

		HpdBundleResponse first = plugin.search(rq, new STLSoapSysOut());

		assertEquals("4.0.1", first.getFhirVersion());
		assertEquals(3, bundle(first).getTotal());
		assertEquals(2, bundle(first).getEntry().size());
		HpdBundleResponse second = plugin.next(new HpdPagingRequest(first.getBundle()), new STLSoapSysOut());
		assertEquals("Klinikum 3", ((Organization) bundle(second).getEntryFirstRep().getResource()).getName());
		assertEquals(2, bundle(plugin.previous(new HpdPagingRequest(second.getBundle()), new STLSoapSysOut())).getEntry().size());
		// the first page has no previous one
		assertNull(plugin.previous(new HpdPagingRequest(first.getBundle()), new STLSoapSysOut()));
	}

	@Test
	void loggedInUserSearchesTheOrganizationsThroughTheRpcService() throws Exception {
		HttpClient user = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", "Doctor");

		// Count 0 returns every match at once, so all 3 organizations come back in one bundle.
		assertEquals(3, bundle((HpdBundleResponse) web.call(user, EhrRS_HpdConsumer.class, "search", new HpdSearchRequest("Organization", 0))).getEntry().size());
		for (int i = 1; i <= 2; i++) {
			HpdSearchRequest rq = new HpdSearchRequest("Organization");
			// Token search with ORG_ID as system and "ORG1" or "ORG2" as code, each of which must
			// find exactly its own organization.
			rq.addParameter("identifier", new HpdCodeValue(ORG_ID, "ORG" + i));
			Bundle found = bundle((HpdBundleResponse) web.call(user, EhrRS_HpdConsumer.class, "search", rq));
			assertEquals("Klinikum " + i, ((Organization) found.getEntryFirstRep().getResource()).getName());
		}
		// a resource type the directory does not serve
		assertThrows(RpcException.class, () -> web.call(user, EhrRS_HpdConsumer.class, "search", new HpdSearchRequest("Medication")));
	}

	@Test
	void resourcesReferringToAPractitionerComeWithTheirIncludes() throws Exception {
		HashMap<String, String> include = new HashMap<>();
		include.put("organization", "Organization");
		// PractitionerRoles that refer to Practitioner p1, with their organization included: one
		// role plus the included Organization o1 gives the 2 entries checked below.
		HpdResourceRequest rq = new HpdResourceRequest("PractitionerRole", "Practitioner", "p1", include);

		HpdBundleResponse rsp = plugin("hpd-s3").getResourceReferencedBy(rq, new STLSoapSysOut());

		List<Bundle.BundleEntryComponent> entries = bundle(rsp).getEntry();
		assertEquals(2, entries.size());
		assertTrue(entries.stream().anyMatch(e -> e.getResource() instanceof Organization));
		// The response echoes the include map of the request.
		assertEquals("Organization", rsp.getIncludeResourceMap().get("organization"));
	}

	@Test
	void directorySearchFindsTheUserInTheLdap() throws Exception {
		HpdConsumerEBPAccess plugin = plugin("hpd-s4");

		DirectoryResponse rsp = plugin.searchDirectory(new DirectoryRequest("jdoe"), new STLSoapSysOut());

		assertEquals("success", rsp.getStatus());
		assertEquals("Klinikum 1", rsp.getOrganization());
		assertEquals("Doe", rsp.getSurname());
		assertEquals("jane.doe@example.com", rsp.getMail());
		// An unknown uid yields the status "notFound" and not an exception.
		assertEquals("notFound", plugin.searchDirectory(new DirectoryRequest("nobody"), new STLSoapSysOut()).getStatus());
	}

	@Test
	void directorySearchGoesOnPastADirectoryThatRejectsTheBind() throws Exception {
		// the first configured directory ("denied") refuses the bind with its credentials
		assertEquals("success", plugin("hpd-s8").searchDirectory(new DirectoryRequest("jdoe"), new STLSoapSysOut()).getStatus());
	}

	@Test
	void applicationRequestOfAnotherSessionIsRejected() throws Exception {
		HpdConsumerEBPAccess plugin = plugin("hpd-s5");
		HpdSearchRequest rq = new HpdSearchRequest("Organization");
		// An application request passes only while its state ID equals the session id, here
		// "hpd-s5"; any other id makes the search throw.
		rq.setIsApplicationRequest(true);
		rq.setStateID("hpd-s5");
		assertEquals(3, bundle(plugin.search(rq, new STLSoapSysOut())).getEntry().size());

		rq.setStateID("another-session");
		assertThrows(EhrException.class, () -> plugin.search(rq, new STLSoapSysOut()));
	}

	@Test
	void csvExportWritesARowPerRoleOfTheOrganization() throws Exception {
		String userHome = System.getProperty("user.home");
		// The export writes beneath user.home into a folder named after the organization ID, so
		// home is pointed at the temp directory and restored afterwards.
		System.setProperty("user.home", home.toString());
		try {
			CsvExportResponse rsp = plugin("hpd-s6").csvExport(new CsvExportRequest("ORG1"), new STLSoapSysOut());

			File csv = home.resolve(".Tiani-Spirit/csv/ORG1").toFile().listFiles()[0];
			List<String> lines = Files.readAllLines(csv.toPath());
			// Two lines: the first is not a role row, and the second is the single role row of
			// ORG1.
			assertEquals(2, lines.size());
			// The semicolon-separated row carries the user id, the given and family names, the
			// organization name and id, the department identifier, the application identifier and
			// the role code, with empty fields between the names and the organization.
			assertTrue(lines.get(1).startsWith("jdoe;Jane;Doe;;;;Klinikum 1;ORG1;Radiologie;SpiritEHR;Arzt;"), lines.get(1));
			assertEquals(csv.getName(), rsp.getFile());
			assertEquals("ORG1", rsp.getDirectoryID());
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	@Test
	void csvExportFailsWhenTheDirectoryFailsDuringTheExport() throws Exception {
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		// The flag makes every role search fail on the server, and the export must surface that as
		// an EhrException; the finally block resets it because the server is shared by all tests.
		hpd.rolesFail = true;
		try {
			assertThrows(EhrException.class, () -> plugin("hpd-s7").csvExport(new CsvExportRequest("ORG2"), new STLSoapSysOut()));
		} finally {
			hpd.rolesFail = false;
			System.setProperty("user.home", userHome);
		}
	}

	@Test
	void roleUtilResolvesTheRoleOfAUserAtAnOrganization() throws Exception {
		NoebisHPDRoleUtil util = new NoebisHPDRoleUtil();

		// The role utility queries the HPD URL directly. At ORG1 it resolves role, organization
		// name and department. At ORG2 jdoe has no role, which raises SException.
		NoebisHPDRoleUtil.HPDOrgRoleData data = util.getHPDPractitionerRole("jdoe", "SpiritEHR", "ORG1", new WSEImpl(hpd.url()), new STLSysOut());

		assertEquals("Arzt", data.role);
		assertEquals("Klinikum 1", data.orgName);
		assertEquals("Radiologie", data.department);
		assertThrows(SException.class, () -> util.getHPDPractitionerRole("jdoe", "SpiritEHR", "ORG2", new WSEImpl(hpd.url()), new STLSysOut()));
	}
}
