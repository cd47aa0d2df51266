/*
 * Starts a web app once for the class, with its XDS registry and DSUB broker endpoints mapped onto
 * an XdsRegistryStandIn and a DsubBrokerStandIn. It then drives the app's DSUB RPC service through
 * a logged-in user's HttpClient. The test subscribes the user to two patients, registers four
 * document entries at the registry, and reads the notifications back, grouped by the patient's XDS
 * id. The three static fields are shared state filled by start() before the test runs. The broker
 * is built from the registry's url(), so the registry has to exist first.
 */
package com.lanbelor.ehr.base.plugin.xdsDsub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.dsub.standin.DsubBrokerStandIn;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubReq;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubRsp;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubsEmptyReq;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.base.test.WebAppTestServer.RpcException;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Dsub;
import com.lanbelor.xds.standin.XdsRegistryStandIn;
import com.melvitro.cldtoehr.dsub.DsubFilterClientDto;
import com.melvitro.cldtoehr.dsub.DsubNotificationClientDto;
import com.melvitro.cldtoehr.dsub.DsubOrderClientDto;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.net.http.HttpClient;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The DSUB plugin as the EHR portal calls it (002's PatientListEntry.onSubscribe, PatientSubscribtionView): a user of
 * the web app's log-in subscribes to two patients at the DSUB broker stand-in, documents registered for them at the
 * XDS registry stand-in afterwards are notified into the user's pull point and listed per patient.
 */
public class XdsDsubEBPTest {

	/**
	 * Owns the web app and the mapped endpoints; stop() closes only this object, and the broker is
	 * held by nothing else.
	 */
	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;
	private static XdsRegistryStandIn registry;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		registry = new XdsRegistryStandIn(0);
		cfg.standIn(registry, "http://localhost:8096/xds", registry.url());
		// Takes registry.url(), which is why it is created after the registry.
		DsubBrokerStandIn broker = new DsubBrokerStandIn(0, registry.url());
		cfg.standIn(broker, "http://localhost:8157/dsub", broker.url());
		// Built after both standIn mappings, so the app is created with them in place.
		web = cfg.webApp();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/** A patient of the hospital with its id in the XDS affinity domain. */
	public static EhrPatientClientDto patient(String local, String xds) {
		EhrPatientClientDto patient = new EhrPatientClientDto();
		// The hospital id goes under 1.2.3.4.1 and the XDS id under 1.2.3.4.2; entry() uses the
		// same two domains, so registered documents match these patients.
		patient.addPid(pid(local, "1.2.3.4.1"));
		patient.addPid(pid(xds, "1.2.3.4.2"));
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

	/** An approved document entry of the patient (its ids in the XDS affinity domain and at the hospital). */
	public static String entry(String id, String xdsPatient, String local) {
		// Returns one ebRIM ExtrinsicObject as a string, so several can be concatenated and
		// registered in one call. The & in each patient id is written as &amp; because it sits
		// inside XML. For entry("urn:uuid:a1", "X1", "H1"), once parsed, the external patient
		// identifier reads X1^^^&1.2.3.4.2&ISO and sourcePatientId reads H1^^^&1.2.3.4.1&ISO. The
		// unique id is 1.2.3.9. followed by id.hashCode().
		return "<rim:ExtrinsicObject xmlns:rim='" + XdsRegistryStandIn.RIM + "' id='" + id + "' mimeType='text/xml'"
				+ " objectType='urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1'><rim:Slot name='creationTime'><rim:ValueList><rim:Value>20250101100000"
				+ "</rim:Value></rim:ValueList></rim:Slot><rim:Slot name='sourcePatientId'><rim:ValueList><rim:Value>" + local
				+ "^^^&amp;1.2.3.4.1&amp;ISO</rim:Value></rim:ValueList></rim:Slot><rim:Name><rim:LocalizedString value='Report " + id + "'/></rim:Name>"
				+ "<rim:Classification classificationScheme='urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d' classifiedObject='" + id
				+ "' nodeRepresentation='urn:ihe:lab:xd-lab:2008'><rim:Slot name='codingScheme'><rim:ValueList><rim:Value>1.3.6.1.4.1.19376.1.2.3"
				+ "</rim:Value></rim:ValueList></rim:Slot></rim:Classification>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427' value='" + xdsPatient
				+ "^^^&amp;1.2.3.4.2&amp;ISO'/><rim:ExternalIdentifier identificationScheme='urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab' value='1.2.3.9."
				+ id.hashCode() + "'/></rim:ExtrinsicObject>";
	}

	/** The subscription of the portal's user to the patient, as PatientListEntry.onSubscribe asks for it. */
	public static EhrDsubReq subscription(String user, EhrPatientClientDto patient) {
		// One filter holding only the user id; the request pairs it with the patient, and an empty
		// filter list is refused, as the end of the test checks.
		DsubFilterClientDto filter = new DsubFilterClientDto();
		filter.setUsrId(user);
		ArrayList<DsubFilterClientDto> filters = new ArrayList<DsubFilterClientDto>();
		filters.add(filter);
		EhrDsubReq rq = new EhrDsubReq();
		rq.setPatient(patient);
		rq.setFilters(filters);
		return rq;
	}

	@Test
	void documentsRegisteredForSubscribedPatientsAreNotifiedToTheUser() throws Exception {
		HttpClient user = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", "Doctor");
		for (String[] p : new String[][] { { "H1", "X1" }, { "H2", "X2" } }) {
			EhrDsubRsp subscribed = (EhrDsubRsp) web.call(user, EhrRS_Dsub.class, "subscribe", subscription("JaneDoe", patient(p[0], p[1])));
			// The order returned carries the XDS id (X1, X2), not the hospital id.
			assertEquals(p[1], subscribed.getDsubOrders().get(0).getPatId());
		}
		// c1 belongs to X3, to which no one has subscribed, so it must not be notified.
		registry.register(entry("urn:uuid:a1", "X1", "H1") + entry("urn:uuid:a2", "X1", "H1") + entry("urn:uuid:b1", "X2", "H2") + entry("urn:uuid:c1", "X3", "H3"));

		EhrDsubRsp rsp = (EhrDsubRsp) web.call(user, EhrRS_Dsub.class, "getNewSubscriptionsForUser", new EhrDsubsEmptyReq());
		// TreeMap keeps the patient ids sorted, so toString gives a fixed order; each list keeps
		// the order the notifications came in.
		Map<String, List<String>> notified = new TreeMap<String, List<String>>();
		for (DsubOrderClientDto order : rsp.getDsubOrders())
			for (DsubFilterClientDto filter : order.getFilters()) {
				// Every filter returned must belong to the subscribing user.
				assertEquals("JaneDoe", filter.getUsrId());
				for (DsubNotificationClientDto n : filter.getNotifications())
					notified.computeIfAbsent(order.getPatId(), k -> new ArrayList<String>()).add(n.getDocRef().getUUID());
			}
		// Two notifications for X1, one for X2, none for X3.
		assertEquals("{X1=[urn:uuid:a1, urn:uuid:a2], X2=[urn:uuid:b1]}", notified.toString());
		// another user subscribed to nothing
		HttpClient other = WebAppLogIn.client(web, "MaxMuster", "Max Muster", "Doctor");
		// A second user with no subscriptions gets an empty order list, not the first user's
		// orders.
		assertTrue(((EhrDsubRsp) web.call(other, EhrRS_Dsub.class, "getNewSubscriptionsForUser", new EhrDsubsEmptyReq())).getDsubOrders().isEmpty());
		// a subscription without filter is refused
		EhrDsubReq noFilter = subscription("JaneDoe", patient("H3", "X3"));
		// Clears the one filter subscription() put in, leaving the request otherwise as in the
		// successful calls.
		noFilter.setFilters(new ArrayList<DsubFilterClientDto>());
		assertThrows(RpcException.class, () -> web.call(user, EhrRS_Dsub.class, "subscribe", noFilter));
	}
}
