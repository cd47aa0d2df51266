/*
 * Checks the forward-queue RPC calls of the web app against the test database. Before all tests,
 * three forwards under a random group prefix are inserted: one in a -xds group and two in a -pix
 * group, all active, in state ERROR, with retry 3. After all tests, each one is deleted by primary
 * key and the configuration is closed. The test logs in, asks for the overview, checks the counts
 * per group, and then asks for the forwards of one overview entry.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueFilterQueryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueFilterQueryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewQueryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewQueryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.gwt.remoting.client.EhrRS_ForwardQueue;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.melvitro.dto.DtoTestDS;
import com.melvitro.dto.base.creator.DtoGroupCreatorFac;
import com.melvitro.dto.creator.DtoCreatorFacFW;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.forward.ForwardDtoHandle;

import java.net.http.HttpClient;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The forward-queue plugin as the web app runs it (configured by the shipped ForwardQueueEBP element and its
 * FQDatasource of cs/EhrBase.xml, the ./setup-db database), called through its RPC service by a user of the web app's
 * own log-in: the overview of the queued forwards per group and state, and the forwards of an overview entry.
 */
class ForwardQueueEBPTest {

	/**
	 * The random suffix keeps these groups apart from other rows in the shared database, so the
	 * counts below only see the forwards this test inserted.
	 */
	private static final String GROUP = "fq-" + UUID.randomUUID();

	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;
	private static final List<ForwardDto> queued = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		web = cfg.webApp();
		DtoGroupCreatorFac.registerDtoGroupCreatorFac(new DtoCreatorFacFW());
		// This connection is used only to insert; it is closed in finally even if an insert fails.
		DtoConnect c = new DtoConnect(DtoTestDS.service(true), DtoTestDS.stl());
		c.open();
		try {
			// The -pix group is listed twice to give that group a count of 2.
			for (String group : new String[] { GROUP + "-xds", GROUP + "-pix", GROUP + "-pix" }) {
				ForwardDto forward = new ForwardDto();
				forward.setForwardGroup(group);
				forward.setActive(1);
				forward.setOrderStatus("ERROR");
				forward.setRetry(3);
				forward.setDestination("http://localhost:8081/XDS");
				c.insert(forward, new ForwardDtoHandle());
				// Each inserted DTO is kept so that stop can delete exactly these forwards.
				queued.add(forward);
			}
		} finally {
			c.close();
		}
	}

	@AfterAll
	static void stop() throws Exception {
		// A new connection is needed because the one opened in start was closed.
		DtoConnect c = new DtoConnect(DtoTestDS.service(true), DtoTestDS.stl());
		c.open();
		try {
			for (ForwardDto forward : queued)
				c.deleteWithPk(forward, new ForwardDtoHandle());
		} finally {
			c.close();
			// cfg is closed in finally, after the rows are removed, even if a delete fails.
			cfg.close();
		}
	}

	@Test
	void overviewCountsTheQueuedForwardsPerGroupAndListsThoseOfAnEntry() throws Exception {
		HttpClient user = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", "Admin");

		ForwardQueueOverviewQueryRsp overview = (ForwardQueueOverviewQueryRsp) web.call(user, EhrRS_ForwardQueue.class, "queueOverviewQuery",
				new ForwardQueueOverviewQueryRq());

		ForwardQueueOverviewClientDto xds = entry(overview, GROUP + "-xds");
		ForwardQueueOverviewClientDto pix = entry(overview, GROUP + "-pix");
		// The counts are per group: 1 for -xds and 2 for -pix, matching the rows inserted in
		// start.
		assertEquals(1, xds.getCount());
		assertEquals(2, pix.getCount());
		assertEquals("ERROR", pix.getOrderStatus());
		assertEquals(3, pix.getRetry());
		ForwardQueueFilterQueryRsp forwards = (ForwardQueueFilterQueryRsp) web.call(user, EhrRS_ForwardQueue.class, "queueFilterQuery",
				new ForwardQueueFilterQueryRq(pix));
		assertEquals(2, forwards.getListForwardClientDto().size());
		assertTrue(forwards.getListForwardClientDto().stream().allMatch(f -> "http://localhost:8081/XDS".equals(f.getDestination())));
		// an entry of a group that holds nothing (any more) lists no forward
		pix.setForwardGroup(GROUP + "-none");
		assertEquals(0, ((ForwardQueueFilterQueryRsp) web.call(user, EhrRS_ForwardQueue.class, "queueFilterQuery", new ForwardQueueFilterQueryRq(pix)))
				.getListForwardClientDto().size());
	}

	/**
	 * Finds the overview entry of a group. orElseThrow fails the test with NoSuchElementException
	 * when the overview lacks that group.
	 */
	private static ForwardQueueOverviewClientDto entry(ForwardQueueOverviewQueryRsp overview, String group) {
		return overview.getListForwardQueueOverviewClientDto().stream().filter(o -> group.equals(o.getForwardGroup())).findFirst().orElseThrow();
	}
}
