/*
 * Runs the DSUB management RPC end to end against a web app wired to an XDS registry and a DSUB
 * broker that the test starts itself. The first subscription is made through the portal's own DSUB
 * service. The second is posted straight to the broker with a consumer on a port where nothing
 * listens. Registering one document entry for each patient then gives one notification per
 * subscription. The test reads the overview, subscriptions, ad-hoc query and notification data,
 * drives the failing notification through retries to FAILED, and deletes it.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule;

import static com.lanbelor.ehr.base.plugin.xdsDsub.XdsDsubEBPTest.entry;
import static com.lanbelor.ehr.base.plugin.xdsDsub.XdsDsubEBPTest.patient;
import static com.lanbelor.ehr.base.plugin.xdsDsub.XdsDsubEBPTest.subscription;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.dsub.standin.DsubBrokerStandIn;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.DeleteNotificationsRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.DsubNotificationStatus;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.GetAdhocQueryRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.GetAdhocQueryRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.GetNotificationDataRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.GetNotificationDataRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QueryNotificationsForStatusRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QueryNotificationsForStatusRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QueryNotificationsRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QueryNotificationsRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QueryOverviewRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QueryOverviewRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QuerySubscriptionsRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QuerySubscriptionsRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.RetryNotificationsRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.gwt.remoting.client.EhrRS_DsubManagementGwtModule;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.base.test.WebAppTestServer.RpcException;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Dsub;
import com.lanbelor.xds.dsub.dto.DsubOverviewDto;
import com.lanbelor.xds.dsub.dto.IhesubsDto;
import com.lanbelor.xds.dsub.dto.IhesubsorderDto;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The DSUB management plugin as the health portal's DSUB management screen (017) calls it, on the DSUB broker stand-in:
 * a subscription of the EHR portal's user, whose notification reaches its pull point, and one whose consumer does not
 * answer, whose notification is retried until it failed and then deleted.
 */
class DsubManagementGwtModuleEBPTest {

	/**
	 * Built once in start. The services are handed to cfg.standIn, and only cfg is closed in stop.
	 */
	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;
	private static XdsRegistryStandIn registry;
	private static DsubBrokerStandIn broker;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		registry = new XdsRegistryStandIn(0);
		cfg.standIn(registry, "http://localhost:8096/xds", registry.url());
		// The broker's constructor takes the registry's URL, so the registry has to exist first.
		broker = new DsubBrokerStandIn(0, registry.url());
		// Each standIn call pairs an address named in the configuration with the running service's
		// URL. These calls must come before webApp builds the application from cfg.
		cfg.standIn(broker, "http://localhost:8157/dsub", broker.url());
		web = cfg.webApp();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/**
	 * Calls an RPC method by name as the given logged-in client. It returns the raw response
	 * object, which the caller casts.
	 */
	private Object call(HttpClient user, String method, Object rq) throws Exception {
		return web.call(user, EhrRS_DsubManagementGwtModule.class, method, rq);
	}

	private DsubOverviewDto overview(HttpClient user) throws Exception {
		return ((QueryOverviewRsp) call(user, "queryOverview", new QueryOverviewRq())).getOverview();
	}

	/**
	 * The retry checks below read notification status through this query.
	 */
	private List<IhesubsorderDto> ofStatus(HttpClient user, DsubNotificationStatus status) throws Exception {
		QueryNotificationsForStatusRq rq = new QueryNotificationsForStatusRq();
		rq.setStatus(status);
		return ((QueryNotificationsForStatusRsp) call(user, "queryNotificationsForStatus", rq)).getNotifications();
	}

	@Test
	void subscriptionsAndTheirNotificationsAreShownRetriedAndDeleted() throws Exception {
		HttpClient user = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", "Doctor");
		// The first subscription goes through the portal's own DSUB RPC service for the logged-in
		// user, for patient X1.
		web.call(user, EhrRS_Dsub.class, "subscribe", subscription("JaneDoe", patient("H1", "X1")));
		// another subscriber, whose consumer does not answer
		int closed;
		// Binding port 0 hands out a free port, and closing the socket at once leaves nothing
		// listening there. Deliveries to this consumer therefore fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		String query = "<rim:AdhocQuery xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0' id='urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d'>"
				+ "<rim:Slot name='$XDSDocumentEntryPatientId'><rim:ValueList><rim:Value>'X2^^^&amp;1.2.3.4.2&amp;ISO'</rim:Value></rim:ValueList></rim:Slot></rim:AdhocQuery>";
		// The XML is put into the JSON string unescaped. It uses only single quotes and no
		// backslashes, so the double-quoted JSON value stays well formed.
		String json = "{\"consumer\":\"http://127.0.0.1:" + closed + "/notify\",\"topic\":\"ihe:FullDocumentEntry\",\"adhocQuery\":\"" + query + "\"}";
		assertEquals(200, HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(broker.url() + "/subscribe"))
				.POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
		// One registration holds an entry for X1 and one for X2, so each subscription matches one
		// entry and gets one notification.
		registry.register(entry("urn:uuid:a1", "X1", "H1") + entry("urn:uuid:b1", "X2", "H2"));

		DsubOverviewDto overview = overview(user);
		// These counts are read before any retry call. Two subscriptions and two notifications
		// exist: one open, and one already retrying after its first failed delivery.
		assertEquals(2, overview.getTotalSubscriptions());
		assertEquals(2, overview.getTotalNotifications());
		assertEquals(1, overview.getTotalNotificationsOpen());
		assertEquals(1, overview.getTotalNotificationsRetrying());

		List<IhesubsDto> subs = ((QuerySubscriptionsRsp) call(user, "querySubscriptions", new QuerySubscriptionsRq())).getSubscriptions();
		// The ids are sorted because the test does not rely on the broker's list order. They
		// appear decoded, with a plain & where the query text had &amp;.
		assertEquals("[X1^^^&1.2.3.4.2&ISO, X2^^^&1.2.3.4.2&ISO]", subs.stream().map(IhesubsDto::getPatid).sorted().toList().toString());
		IhesubsDto other = subs.stream().filter(s -> s.getPatid().startsWith("X2")).findFirst().get();
		// The ad-hoc query comes back as the stored XML text, still escaped, which is why the
		// match contains &amp;.
		assertTrue(((GetAdhocQueryRsp) call(user, "getAdhocQuery", new GetAdhocQueryRq(other.getSubid()))).getAdhocQuery().contains("X2^^^&amp;1.2.3.4.2"));
		QueryNotificationsRq ofOther = new QueryNotificationsRq();
		ofOther.setSubscriptionId(other.getSubid());
		// Takes the first notification of the X2 subscription, which should be the failing one.
		IhesubsorderDto failing = ((QueryNotificationsRsp) call(user, "queryNotifications", ofOther)).getNotifications().get(0);
		assertEquals(1, failing.getErrstat());
		// The notification's data names the entry b1, so it was built from the X2 registration.
		assertTrue(((GetNotificationDataRsp) call(user, "getNotificationData", new GetNotificationDataRq(failing.getId()))).getNotificationData()
				.contains("id=\"urn:uuid:b1\""));

		// delivered again until it failed, then deleted
		RetryNotificationsRq retry = new RetryNotificationsRq();
		// The same id list is reused for the delete request below.
		retry.setIds(new ArrayList<String>(List.of(failing.getId())));
		call(user, "retryNotifications", retry);
		// The first retry still fails against the closed port and leaves the notification
		// RETRYING.
		assertEquals(failing.getId(), ofStatus(user, DsubNotificationStatus.RETRYING).get(0).getId());
		call(user, "retryNotifications", retry);
		// The second retry moves the notification to FAILED.
		assertEquals(failing.getId(), ofStatus(user, DsubNotificationStatus.FAILED).get(0).getId());
		DeleteNotificationsRq delete = new DeleteNotificationsRq();
		delete.setIds(retry.getIds());
		call(user, "deleteNotifications", delete);
		// Deleting the failed notification drops the total from 2 to 1; only the X1 notification
		// remains.
		assertEquals(1, overview(user).getTotalNotifications());
		assertTrue(ofStatus(user, DsubNotificationStatus.FAILED).isEmpty());

		// the data of a notification that is no more
		assertThrows(RpcException.class, () -> call(user, "getNotificationData", new GetNotificationDataRq(failing.getId())));
	}
}
