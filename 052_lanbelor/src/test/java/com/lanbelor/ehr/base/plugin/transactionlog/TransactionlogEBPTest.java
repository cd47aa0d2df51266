/*
 * Runs the transaction-log plugin inside the deployed app against an STLQueryServerStandIn loaded
 * with the example store stl-store.json. In start() the configuration is told to replace the
 * shipped endpoint address with that server's address and to run its stop when closed, and only
 * then is the app deployed; stop() closes the configuration. Each test opens a session under its
 * own id through plugin() and calls one plugin operation with a null connection context, checking
 * the values the example store yields. Two tests go through the RPC services instead: one through
 * the session's plugin, one through the mock service, which needs no session.
 */
package com.lanbelor.ehr.base.plugin.transactionlog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLBuffersRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLCreateGroupedLogRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLDistinctRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLIndexSegmentRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLOverviewRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLStatRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TransactionlogConfig;
import com.lanbelor.ehr.base.plugin.transactionlog.gwt.remoting.server.EhrRS_TransactionlogImpl;
import com.lanbelor.ehr.base.plugin.transactionlog.gwt.remoting.server.EhrRS_TransactionlogMockImpl;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.FakeServlet;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.query.obj.STLBufferRq;
import com.lanbelor.translog.query.obj.STLBufferRqSegment;
import com.lanbelor.translog.query.obj.STLDistinctRq;
import com.lanbelor.translog.query.obj.STLDto;
import com.lanbelor.translog.query.obj.STLHistoItem;
import com.lanbelor.translog.query.obj.STLOverviewRq;
import com.lanbelor.translog.query.obj.STLSegmentInfo;
import com.lanbelor.translog.query.obj.STLStatRq;
import com.lanbelor.translog.query.standin.STLQueryServerStandIn;

import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The transaction-log plugin as the web app runs it: found by its PluginCfg.xml, configured by the shipped
 * TransactionlogEBP element of the EhrBase configuration with its STL endpoint pointed at the STL query service
 * stand-in on this machine (loaded with the shipped example store), called through its plugin interface.
 */
class TransactionlogEBPTest {

	/**
	 * Shared by all tests; the server's stop is owned by cfg once handed to standIn.
	 */
	private static EhrApplication app;
	private static STLQueryServerStandIn stl;
	private static EhrBaseTestCfg cfg;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		// Port 0 lets the system choose a free port; the store is read from the classpath as
		// UTF-8.
		stl = new STLQueryServerStandIn(0, "stl-store.json", 0, new InputStreamReader(
				STLQueryServerStandIn.class.getResourceAsStream("stl-store.json"), StandardCharsets.UTF_8));
		// The shipped localhost:8181 address in the configuration becomes the server's own URL,
		// which is why loadTLConfig reports stl.url() as the only endpoint.
		cfg.standIn(stl::stop, "http://localhost:8181/STLSoapQuery", stl.url());
		app = cfg.deploy();
	}

	@AfterAll
	static void stop() throws Exception {
		// The server is not stopped here directly; its stop was handed to cfg in start().
		cfg.close();
	}

	/**
	 * Named so that calls show the context is deliberately absent; every call also passes null as
	 * the last argument.
	 */
	private static final EhrBasePluginConnectionContext NO_CONTEXT = null;

	/**
	 * Ids must be unique per test because the sessions accumulate in the one deployed app.
	 */
	private static TransactionlogEBPAccess plugin(String id) throws Exception {
		EhrPlainSession session = new EhrPlainSession(id);
		app.addEhrSession(session);
		return (TransactionlogEBPAccess) session.getPluginAccess(TransactionlogEBPCreator.PLUGIN_NAME);
	}

	/**
	 * Sets the endpoint and returns the same request, so it can be built inline inside a call.
	 */
	private static <T extends com.lanbelor.ehr.base.plugin.transactionlog.data.TLEndpointRq> T at(T rq, String endpoint) {
		rq.setEndpoint(endpoint);
		return rq;
	}

	@Test
	void configListsTheEndpointsTheMetadataTagsWithTheConfiguredFieldsAndTheSplitConfigs() throws Exception {
		TransactionlogConfig config = plugin("tl-1").loadTLConfig(NO_CONTEXT, null).getTransactionlogConfig();

		assertEquals(List.of(stl.url()), config.getStlEndpoints().stream().map(w -> w.url()).toList());
		// The second element of each field entry is its display name; the list must already be
		// sorted by it.
		List<String> names = config.getDistinctFields().stream().map(f -> f[1]).toList();
		assertTrue(names.contains("Level") && names.contains("User"), names.toString());
		assertEquals(names.stream().sorted().toList(), names);
		// Two split orders from the shipped configuration, compared in order.
		assertEquals(List.of("date,url,dir", "url,date,dir"), config.getSegmentSplitConfigs());
	}

	@Test
	void segmentsAreListedPerDayOfTheStore() throws Exception {
		List<STLSegmentInfo> segs = plugin("tl-2").getTLIndexesAndSegements(new TLIndexSegmentRq(), NO_CONTEXT, null).getData().getSegInfos();

		// One segment per day in the example store.
		assertEquals(List.of("2025.01.01", "2025.01.02"), segs.stream().map(STLSegmentInfo::getSegName).toList());
	}

	@Test
	void overviewFindsTheMatchingLogsNewestFirstWithTheSessionsSearcherId() throws Exception {
		TransactionlogEBPAccess plugin = plugin("tl-3");
		TLOverviewRq rq = at(new TLOverviewRq(new STLOverviewRq("LN:INFO", null, null, null, false, true, 0)), stl.url());

		List<STLDto> logs = plugin.queryTLOverview(rq, NO_CONTEXT, null).getData().toSTLDtoList();

		// Of the store's INFO logs, host1_0003 comes before host1_0001, newest first.
		assertEquals(List.of("host1_0003", "host1_0001"), logs.stream().map(d -> d.getStringTag("ID")).toList());
		// The plugin writes the searcher id back into the request's data.
		String searcher = rq.getData().getSearcherStateID();
		assertNotNull(searcher);
		// Sent without an endpoint and with another statement, yet it gets the same searcher id,
		// so the id stays with the session.
		TLOverviewRq again = new TLOverviewRq(new STLOverviewRq("*", null, null, null, false, true, 1));
		assertEquals(1, plugin.queryTLOverview(again, NO_CONTEXT, null).getData().toSTLDtoList().size());
		assertEquals(searcher, again.getData().getSearcherStateID());
	}

	@Test
	void distinctValuesAreCountedOverTheLogsMatchingTheStatement() throws Exception {
		// One string "LN,DEV" names both fields.
		STLDistinctRq data = new STLDistinctRq("(LN:INFO OR LN:ERROR) AND RHO:host1", null, null, null, false, 0, new String[] { "LN,DEV" });

		var fields = plugin("tl-4").getTLDistinctValues(new TLDistinctRq(data), NO_CONTEXT, null).getData().getFields();

		// Compared as a whole string, so the order of fields and of values matters: for LN, INFO
		// with 2 matches before ERROR with 1.
		assertEquals("[LN=[INFO(2), ERROR(1)], DEV=[CDDaemon(1), SpiritACS(1), SpiritPIXManager(1)]]", fields.toString());
	}

	@Test
	void statisticIsACumulativeHistogramOfTheFieldsValues() throws Exception {
		STLStatRq data = new STLStatRq();
		data.setFields(new String[] { "DUR" });
		data.setQuery("RHO:host1");

		List<STLHistoItem> items = plugin("tl-5").getTLStatisticValues(new TLStatRq(data), NO_CONTEXT, null).getData().getSegments().get(0)
				.getFields().get(0).getItems();

		// Counts are cumulative: values 11, 48 and 136 are reached by 1, 2 and 3 logs, so the last
		// item is at the 100th percentile.
		assertEquals(List.of(11L, 48L, 136L), items.stream().map(STLHistoItem::getValue).toList());
		assertEquals(List.of(1L, 2L, 3L), items.stream().map(STLHistoItem::getCount).toList());
		assertEquals(100.0, items.get(2).getPercentile());
	}

	@Test
	void buffersAreLoadedByTheIdsTheLogsReferTo() throws Exception {
		// "unknown" matches no buffer and is dropped without failing.
		STLBufferRq data = new STLBufferRq(new STLBufferRqSegment(null, new String[] { "host1_0001_rq", "unknown" }));

		var buffers = plugin("tl-6").loadTLBuffers(new TLBuffersRq(data), NO_CONTEXT, null).getData().getBuffers();

		// Only the known id appears in the result.
		assertEquals(List.of("host1_0001_rq"), new ArrayList<>(buffers.keySet()));
		assertEquals("<PRPA_IN201309UV02/>", buffers.get("host1_0001_rq").getBuffer());
	}

	@Test
	void groupedLogWritesItsContentAndTheReferencedIdsAtTheFirstGivenLevel() throws Exception {
		StringWriter out = new StringWriter();
		// Output of the com.lanbelor.translog logger is captured as "level message" lines in a
		// StringWriter.
		Logger logger = (Logger) LogManager.getLogger("com.lanbelor.translog");
		WriterAppender appender = WriterAppender.newBuilder().setName("tl-test").setTarget(out)
				.setLayout(PatternLayout.newBuilder().withPattern("%level %m%n").build()).build();
		appender.start();
		logger.addAppender(appender);
		Level before = logger.getLevel();
		// Level ALL so nothing is filtered; the earlier level and the appender are restored in
		// finally, even when the call fails.
		logger.setLevel(Level.ALL);
		try {
			// The level list " , WARN,ERROR" starts with a blank entry, which is skipped, so WARN
			// is the first level used; the ids "7" and "9" are logged after the content.
			plugin("tl-7").createTLGroupedLog(new TLCreateGroupedLogRq(" , WARN,ERROR", null, null, "text", "my dsc", "my content", "a,b",
					new String[] { "7", "9" }), NO_CONTEXT, null);
		} finally {
			logger.removeAppender(appender);
			logger.setLevel(before);
		}

		assertTrue(out.toString().contains("WARN [String] my dsc:\nmy content"), out.toString());
		// Each referenced id appears on its own line under ReferencedLogContent.
		assertTrue(out.toString().contains("WARN [String] ReferencedLogContent:\n7\n9\n"), out.toString());
	}

	@Test
	void failuresBecomeEhrExceptions() throws Exception {
		TransactionlogEBPAccess plugin = plugin("tl-8");

		// an endpoint that is not configured; an unknown level
		assertThrows(EhrException.class, () -> plugin.getTLIndexesAndSegements(at(new TLIndexSegmentRq(), "http://127.0.0.1:1/STL"), NO_CONTEXT, null));
		// An unknown level name fails as well.
		assertThrows(EhrException.class, () -> plugin.createTLGroupedLog(new TLCreateGroupedLogRq("BOGUS", null, null, null, null, null, null, null), NO_CONTEXT, null));
	}

	@Test
	void rpcServiceCallsThePluginOfTheRequestsSession() throws Exception {
		plugin("tl-9");
		EhrRS_TransactionlogImpl servlet = new EhrRS_TransactionlogImpl() {
			private static final long serialVersionUID = 1L;
			{
				init(FakeServlet.config(Map.of()));
				perThreadRequest = new ThreadLocal<>();
				perThreadRequest.set(FakeServlet.request(FakeServlet.session("tl-9"), Map.of("user-agent", "gwt-test")));
			}
		};

		// The same two day segments as reading through the plugin directly.
		assertEquals(2, servlet.getTLIndexesAndSegements(new TLIndexSegmentRq()).getData().getSegInfos().size());
	}

	@Test
	void mockServiceAnswersTheRequestedExampleFields() throws Exception {
		// The mock service is called directly; no session or store is involved.
		var fields = new EhrRS_TransactionlogMockImpl().getTLDistinctValues(new TLDistinctRq(
				new STLDistinctRq(null, null, null, null, false, 0, new String[] { "LN,ORG,XYZ" }))).getData().getFields();

		// "XYZ" gets no answer; only the known example fields come back, in the order asked.
		assertArrayEquals(new String[] { "LN", "ORG" }, fields.stream().map(f -> f.getField()).toArray());
	}
}
