/*
 * Starts the web app once for the whole class, with the contact service's configured address
 * swapped for a local server on a free port. The server and the web app share one in-memory H2
 * database. As a logged-in user, the test drives the plugin through its RPC methods, then checks
 * the number of contact ids per patient, the stored contact data, and the refusal of a provider
 * contact that has no organisation.
 */
package com.lanbelor.ehr.base.plugin.noekbsclient;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.noekbsclient.data.KBSData;
import com.lanbelor.ehr.base.plugin.noekbsclient.gwt.remoting.client.EhrRS_NoeKBSClient;
import com.lanbelor.ehr.base.plugin.noekbsclient.request.NoeKBSRequest;
import com.lanbelor.ehr.base.plugin.noekbsclient.request.NoeKBSRequest.ReasonType;
import com.lanbelor.ehr.base.plugin.noekbsclient.response.NoeKBSResponse;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.base.test.WebAppTestServer.RpcException;
import com.lanbelor.noekbs.standin.NoeKbsStandIn;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.net.http.HttpClient;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The NÖ KBS client plugin as the web app runs it (found by its PluginCfg.xml, configured by its NoeKBSClientEBP element
 * of the shipped EhrBase configuration): a user of the web app's log-in adds contacts of two patients at the NÖ KBS
 * service stand-in (for a provider, for the user, delegated to another user) and lists them, by the service's status
 * query and from its database (H2 in Oracle mode).
 */
class NoeKBSClientEBPTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
	 * the server and the web app see the same rows. INIT runs the schema script on every new
	 * connection.
	 */
	private static final String DB = "jdbc:h2:mem:noekbs-test;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:noekbs/noekbs-h2.sql'";

	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		// Port 0 lets the server take any free port; kbs.url() reports the address it actually
		// got.
		NoeKbsStandIn kbs = new NoeKbsStandIn(0, DB);
		// Passes both the address the shipped configuration uses and the server's real url, so the
		// plugin reaches the server on its free port.
		cfg.standIn(kbs, "http://localhost:8155/noekbs", kbs.url());
		// Points the configuration's database url at the same in-memory database the server uses.
		cfg.replace(NoeKbsStandIn.DB, DB);
		web = cfg.webApp();
	}

	@AfterAll
	static void stop() throws Exception {
		// Closing cfg ends what it started, including the web app.
		cfg.close();
	}

	/** A patient with its regional id (1.2.3.4.3, the plugin's link group domain) and a local one. */
	private static EhrPatientClientDto patient(String id) {
		EhrPatientClientDto patient = new EhrPatientClientDto();
		// The id list is wrapped in an ArrayList so it stays mutable, because List.of alone
		// returns an unmodifiable list. The first id is the regional one; the second gets an "L"
		// prefix and the local domain.
		patient.setPid(new ArrayList<EhrPIDClientDto>(List.of(pid(id, "1.2.3.4.3"), pid("L" + id, "1.2.3.4.1"))));
		return patient;
	}

	private static EhrPIDClientDto pid(String id, String oid) {
		EhrDomainClientDto domain = new EhrDomainClientDto();
		domain.setAuthUniversalID(oid);
		domain.setAuthUniversalIDType("ISO");
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(id);
		pid.setDomain(domain);
		return pid;
	}

	/**
	 * organization and text may be null and are passed to the request as they are. The provider
	 * check at the end of the test depends on a null organisation reaching the service.
	 */
	private static NoeKBSRequest request(String patient, ReasonType reason, String organization, String text) {
		NoeKBSRequest rq = new NoeKBSRequest(patient(patient), reason);
		rq.setOrganizationID(organization);
		rq.setReasonText(text);
		return rq;
	}

	@Test
	void loggedInUserAddsAndListsContactsOfTwoPatients() throws Exception {
		HttpClient user = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", "Doctor");
		// Random patient ids keep this run's contacts apart from any others in the shared
		// database, which lives as long as the JVM.
		String first = "N" + UUID.randomUUID().toString().substring(0, 8), second = "N" + UUID.randomUUID().toString().substring(0, 8);
		web.call(user, EhrRS_NoeKBSClient.class, "addContactGDA", request(first, ReasonType.DocumentRequestKBS, "1.2.3.9", "Befund ansehen"));
		web.call(user, EhrRS_NoeKBSClient.class, "addContactUser", request(first, ReasonType.ExtendedPatientSearchKBS, null, "Suche"));
		web.call(user, EhrRS_NoeKBSClient.class, "addContactGDA", request(second, ReasonType.TelekonsultationKbs, "1.2.3.9", null));
		NoeKBSRequest delegation = request(second, ReasonType.DokumentenlinkKbs, null, "Befund weitergeleitet");
		delegation.setDelegationUserID("MaxMuster");
		web.call(user, EhrRS_NoeKBSClient.class, "delegateContact", delegation);

		// The first patient has a provider contact and a user contact; the second has a provider
		// contact and a delegated one, so each list holds 2. The request's reason type does not
		// narrow the list: the second patient has no DocumentRequestKBS contact, yet its list also
		// counts 2.
		NoeKBSResponse ids = (NoeKBSResponse) web.call(user, EhrRS_NoeKBSClient.class, "listContacts", request(first, ReasonType.DocumentRequestKBS, null, null));
		assertEquals(2, ids.getKBSIDList().size(), ids.getKBSIDList().toString());
		assertEquals(2, ((NoeKBSResponse) web.call(user, EhrRS_NoeKBSClient.class, "listContacts", request(second, ReasonType.DocumentRequestKBS, null, null))).getKBSIDList().size());

		// listAllContactData answers with the stored details of each contact rather than bare ids,
		// here the two contacts of the first patient.
		List<KBSData> data = ((NoeKBSResponse) web.call(user, EhrRS_NoeKBSClient.class, "listAllContactData", request(first, ReasonType.DocumentRequestKBS, null, null))).getKBSDataList();
		assertEquals(2, data.size());
		KBSData gda = data.stream().filter(d -> ReasonType.DocumentRequestKBS.value().equals(d.getKbsType())).findFirst().get();
		assertEquals("Krankenhaus Musterstadt", gda.getKbsOwner(), "the organisation's name of FacilityGDAIMapping");
		assertEquals("Manuell", gda.getKbsTypeDetail());
		assertEquals("Befund ansehen", gda.getKbsReason());
		// Only the day is compared, in dd.MM.yyyy, against today's date.
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), gda.getKbsStart());
		List<KBSData> other = ((NoeKBSResponse) web.call(user, EhrRS_NoeKBSClient.class, "listAllContactData", request(second, ReasonType.DocumentRequestKBS, null, null))).getKBSDataList();
		assertTrue(other.stream().anyMatch(d -> ReasonType.TelekonsultationKbs.value().equals(d.getKbsType())));
		// The delegated contact's creator is the delegation user id set on the request, not the
		// logged-in user.
		assertEquals("MaxMuster", other.stream().filter(d -> ReasonType.DokumentenlinkKbs.value().equals(d.getKbsType())).findFirst().get().getKbsCreator(), "the delegate");

		// a contact of a healthcare provider names the provider
		assertThrows(RpcException.class, () -> web.call(user, EhrRS_NoeKBSClient.class, "addContactGDA", request(first, ReasonType.DocumentRequestKBS, null, null)));
	}
}
