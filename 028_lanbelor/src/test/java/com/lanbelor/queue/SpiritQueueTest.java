/*
 * Runs the queue application from its Queue configuration against a local PostgreSQL database and
 * a registry server on port 8081. Tests insert forward orders into the queue table and poll that
 * table until the daemon has handled each one. start() must run before any order is inserted,
 * because order() opens the database through the started SpiritQueue. stop() shuts the service
 * down and deletes the rows of every group the tests created. The tests cover forwarding, a
 * temporary failure, removal by rule, and the HTTP interface.
 */
package com.lanbelor.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.susi.core.service.SusiServiceStartStop;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xds.standin.XdsRegistryStandIn;
import com.melvitro.db.FQDBAccess;
import com.melvitro.dto.forward.ForwardDto;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SpiritQueue as SpiritQueueMain starts it (cs/Queue.xml): orders queued in the local PostgreSQL
 * forward queue (./setup-db) are picked up by the daemon and replayed, XDS ones to the registry
 * stand-in on localhost:8081.
 */
public class SpiritQueueTest {

	/**
	 * Logger passed to every service and database call, built with INFO as its level.
	 */
	private static final STLSoapSysOut STL = new STLSoapSysOut(new STLShouldLog(STLLevel.INFO));
	/**
	 * Records the requests it receives; the XDS test reads its requests list.
	 */
	private static XdsRegistryStandIn registry;
	private static SusiBaseService app;
	private static SpiritQueue queue;
	/**
	 * Forward groups created by order(), collected so that stop() can delete their rows.
	 */
	private static final List<String> GROUPS = new ArrayList<String>();

	@BeforeAll
	static void start() throws Exception {
		// The registry listens before the service starts, so an order picked up early still finds
		// its endpoint.
		registry = new XdsRegistryStandIn(8081);
		SpiritQueueAppImpl.init();
		SusiCfg cfg = (SusiCfg) new SUSICfgAccess("Queue").cs();
		app = cfg.filter().serviceBase("QueueApp");
		new SusiServiceStartStop(app).startMainService(STL);
		queue = (SpiritQueue) app.getCINotNull("SpiritQueue-Default");
	}

	@AfterAll
	static void stop() throws Exception {
		// The service stops first, so the daemon no longer touches the rows deleted below.
		new SusiServiceStartStop(app).stopMainService(STL, true);
		registry.close();
		// One prepared statement is reused for every group; rows of groups not in GROUPS are left
		// alone.
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement("delete from pfw where pfw_gr = ?")) {
			for (String group : GROUPS) {
				ps.setString(1, group);
				ps.executeUpdate();
			}
		}
	}

	private static Connection db() throws Exception {
		// Opens a new connection on each call; callers close it with try-with-resources.
		return DriverManager.getConnection("jdbc:postgresql://localhost:5432/dtosbase", "dtosbase", "dtosbase");
	}

	private static String order(String type, String destination, byte[] data) throws Exception {
		// Uses the queue's own database access, so the DTO starts from what createBaseDto gives.
		FQDBAccess db = queue.dbAccess(STL);
		ForwardDto dto = db.createBaseDto();
		// A random group per order keeps orders apart, since all tests share one database and one
		// daemon.
		dto.setForwardGroup("test-" + UUID.randomUUID());
		dto.setForwardType(type);
		dto.setDataFile(data);
		dto.setDestination(destination);
		db.insert(dto);
		db.close();
		// The group is recorded for cleanup only after the insert returned.
		GROUPS.add(dto.getForwardGroup());
		return dto.getForwardGroup();
	}

	/** The order of the group (active, status, retry) once it was handled, null when it was removed. */
	private static Object[] handled(String group) throws Exception {
		// Reads the active flag, the status and the retry count of the group's row.
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement("select pfw_act, pfw_ost, pfw_ret from pfw where pfw_gr = ?")) {
			ps.setString(1, group);
			// Polls at most 60 times with 500 ms pauses, about 30 seconds, before failing.
			for (int i = 0; i < 60; i++) {
				try (ResultSet rs = ps.executeQuery()) {
					// A missing row counts as removed and gives null, even when it is gone before
					// the first poll.
					if (!rs.next()) return null;
					String status = rs.getString(2);
					// CREATED and STARTED mean the order is still in progress; any other status
					// ends the wait.
					if (!"CREATED".equals(status) && !"STARTED".equals(status)) return new Object[] {rs.getInt(1), status, rs.getInt(3)};
				}
				Thread.sleep(500);
			}
		}
		throw new AssertionError("order of group " + group + " not handled");
	}

	@Test
	void xdsOrderIsForwardedAndPassivated() throws Exception {
		// Counting the registry's requests first lets the test find its own request after earlier
		// tests.
		int before = registry.requests.size();
		String group = order("XdsSoapForward", "http://localhost:8081/XDS", Files.readAllBytes(Path.of("028_lanbelor/example/xdsSubmit.xml")));
		Object[] row = handled(group);
		// The finished order is left with an active flag of 0.
		assertEquals(0, row[0]);
		assertEquals("FINISHED", row[1]);
		// The request at index before belongs to this order, and its root element is
		// SubmitObjectsRequest.
		assertEquals("SubmitObjectsRequest", registry.requests.get(before).getLocalName());
		// the group thread leaves the selected groups after it wrote the order's status
		for (int i = 0; i < 20 && queue.selectedGroups().containsKey("FqGr_" + group); i++) Thread.sleep(250);
		// Checked after waiting at most 20 × 250 ms = 5 s; keys are the group name with the FqGr_
		// prefix.
		assertFalse(queue.selectedGroups().containsKey("FqGr_" + group));
	}

	@Test
	void v2OrderIsReplayed() throws Exception {
		// HL7 v2 ADT message whose segments are separated by carriage returns.
		String msg = "MSH|^~\\&|SRC|FAC|DST|RFAC|20250101120000||ADT^A04^ADT_A01|MSG1|P|2.5\rEVN|A04|20250101120000\rPID|1||4711^^^HOSP&1.2.3.4&ISO^PI||Muster^Max\r";
		// The destination is host:port rather than a URL; only the final status is checked.
		Object[] row = handled(order("V2ADT", "localhost:2575", msg.getBytes()));
		assertEquals("FINISHED", row[1]);
	}

	@Test
	void orderWithoutEndpointIsRemovedByItsRule() throws Exception {
		// An XDS order to the unknown path is deleted from the table, so handled() returns null.
		assertEquals(null, handled(order("XdsSoapForward", "http://localhost:8081/unknown", Files.readAllBytes(Path.of("028_lanbelor/example/xdsSubmit.xml")))));
	}

	@Test
	void orderWithoutTransactionBlocksItsGroup() throws Exception {
		// An unknown forward type with empty data.
		String group = order("Unknown", "http://localhost:8081/XDS", new byte[0]);
		Object[] row = handled(group);
		// The order stays active with status FAILED_TEMPORARILY and retry count 1, and its group
		// then counts as an error group.
		assertEquals(1, row[0]);
		assertEquals("FAILED_TEMPORARILY", row[1]);
		assertEquals(1, row[2]);
		assertTrue(queue.isErrorGroup(group, false, null, STL));
	}

	@Test
	void appAnswersOverHttp() throws Exception {
		// The service must report SUCCESS before the HTTP check.
		assertEquals(SusiBaseServiceImpl.StatusAliveRsp.SUCCESS, ((SpiritQueueApp) app).alive(STL, null));
		// The app's HTTP listener on port 8120 must answer the SpiritQueue path with 200.
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:8120/SpiritQueue/").openConnection();
		assertEquals(200, con.getResponseCode());
	}
}
