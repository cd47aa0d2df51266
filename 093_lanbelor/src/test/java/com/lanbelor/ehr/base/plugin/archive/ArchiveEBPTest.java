/*
 * Runs the archive plugin in a deployed EhrBase test application whose WADO endpoint is moved to
 * an embedded Jetty serving WadoMockServlet at /wado and WadoMockFBServlet at /wadofb on a local
 * port. Each test opens a plain EHR session under its own id, takes the plugin access by name, and
 * drives dcmMove and dcmMoveStatus; one test goes through the RPC servlet bound to a fake HTTP
 * session. Before every test the feedback servlet's job is reset and a new temporary folder is set
 * as the consultation property.
 */
package com.lanbelor.ehr.base.plugin.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.archive.data.ImageMoveScuRq;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRsp;
import com.lanbelor.ehr.base.plugin.archive.data.MoveStatusRequest;
import com.lanbelor.ehr.base.plugin.archive.gwt.remoting.server.EhrRS_ArchiveImpl;
import com.lanbelor.ehr.base.plugin.archive.mock.WadoMockFBServlet;
import com.lanbelor.ehr.base.plugin.archive.mock.WadoMockServlet;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.FakeServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The archive plugin as the web app runs it (found by its PluginCfg.xml, configured by the ArchiveEBP
 * element of the EhrBase configuration), moving through the shipped WADO mock servlets on this machine.
 */
class ArchiveEBPTest {

	/**
	 * Shared by all tests; each test adds its session under a different id.
	 */
	private static EhrApplication app;
	private static EhrBaseTestCfg cfg;
	private static Server wado;
	private static int port;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		wado = new Server();
		cfg.start(wado::stop);
		ServerConnector connector = new ServerConnector(wado);
		connector.setHost("127.0.0.1");
		wado.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new WadoMockServlet()), "/wado");
		context.addServlet(new ServletHolder(new WadoMockFBServlet()), "/wadofb");
		wado.setHandler(context);
		wado.start();
		// The connector has no port set, so Jetty binds a free one; its real port can only be read
		// after start.
		port = connector.getLocalPort();
		// the shipped configuration, its WADO endpoint on this test's server
		app = cfg.replace("http://localhost:8080/wado", "http://127.0.0.1:" + port + "/wado").deploy();
	}

	@AfterAll
	static void stop() throws Exception {
		// Every test sets the consultation property afresh, and it is cleared once after the last
		// test.
		System.clearProperty("consultation");
		cfg.close();
	}

	/**
	 * Each call registers a new EhrPlainSession under the id in app and returns that session's
	 * archive plugin access, looked up by the creator's plugin name.
	 */
	private static ArchiveEBPAccess plugin(String id) throws Exception {
		EhrSessionBase session = new EhrPlainSession(id);
		app.addEhrSession(session);
		return (ArchiveEBPAccess) session.getPluginAccess(ArchiveEBPCreator.PLUGIN_NAME);
	}

	/**
	 * Builds an ArrayList from the ids; with no arguments it is empty, which the rejection test
	 * relies on.
	 */
	private static ArrayList<String> uids(String... uids) {
		return new ArrayList<String>(List.of(uids));
	}

	/**
	 * Empty move data folders and a new job at the fake progress server (a poll without fbId resets it).
	 */
	@BeforeEach
	void fresh() throws Exception {
		System.setProperty("consultation", Files.createTempDirectory("consultation").toString());
		// The stream is opened and closed at once; only the side effect of the request matters.
		new URL("http://127.0.0.1:" + port + "/wadofb").openStream().close();
	}

	@Test
	void movesThroughWadoAndReportsTheJobStatus() throws Exception {
		ArchiveEBPAccess plugin = plugin("arc-s1");

		MoveScuRsp moved = plugin.dcmMove(new ImageMoveScuRq("PACS1", "CALLER", "LOCALPACS", "STUDY", uids("1.2.3")));
		// After the reset, every move gets this same feedback id from the mock, with progress 0
		// before any poll.
		assertEquals("1712840594535_0003", moved.getFeedbackID());
		assertEquals(0, moved.getProgress());

		// the pending move is kept and listed, then read back by study and destination
		assertEquals(List.of("1.2.3-LOCALPACS"), plugin.dcmMoveStatus(new MoveStatusRequest(false)).getRunningDicomMove());
		assertEquals("1712840594535_0003", plugin.dcmMoveStatus(new MoveStatusRequest("LOCALPACS", uids("1.2.3"))).getFeedbackID());

		// the pending moves polled at their endpoint's feedback address; the progress is kept
		assertEquals(List.of("1.2.3-LOCALPACS"), plugin.dcmMoveStatus(new MoveStatusRequest(true)).getRunningDicomMove());
		// Gives 10, the value from the one poll just before it; the earlier read by study and
		// destination did not advance the job.
		assertEquals(10, plugin.dcmMoveStatus(new MoveStatusRequest("LOCALPACS", uids("1.2.3"))).getProgress());

		// polled by feedback id alone, without keeping the answer
		MoveStatusRequest byId = new MoveStatusRequest("PACS1", "1712840594535_0003");
		byId.setIsFeedbackCached(false);
		// Polling by source AET and feedback id advances the job again, from 10 to 20.
		assertEquals(20, plugin.dcmMoveStatus(byId).getProgress());
	}

	@Test
	void aFinishedMoveLeavesThePendingListAndIsReadFromItsResult() throws Exception {
		ArchiveEBPAccess plugin = plugin("arc-s3");
		plugin.dcmMove(new ImageMoveScuRq("PACS1", "CALLER", "DONEPACS", "STUDY", uids("4.5.6")));

		// the fake job ends (status failed) at its tenth poll
		for (int i = 0; i < 10; i++)
			plugin.dcmMoveStatus(new MoveStatusRequest(true));

		// Once the tenth poll has reached 100, the move is no longer pending, yet its result can
		// still be read by study and destination.
		assertEquals(List.of(), plugin.dcmMoveStatus(new MoveStatusRequest(false)).getRunningDicomMove());
		MoveScuRsp result = plugin.dcmMoveStatus(new MoveStatusRequest("DONEPACS", uids("4.5.6")));
		assertEquals(100, result.getProgress());
		assertTrue(result.getJsonResponse().contains("Receiving archive not reachable"), result.getJsonResponse());
	}

	@Test
	void rpcServiceMovesForTheSessionOfTheHttpSession() throws Exception {
		plugin("arc-rpc");
		EhrRS_ArchiveImpl servlet = new EhrRS_ArchiveImpl() {
			private static final long serialVersionUID = 1L;
			{
				init(FakeServlet.config(Map.of()));
				// As a subclass, the anonymous servlet sets the protected perThreadRequest itself;
				// because it is a ThreadLocal, only this test's thread sees the fake request.
				perThreadRequest = new ThreadLocal<>();
				perThreadRequest.set(FakeServlet.request(FakeServlet.session("arc-rpc"), Map.of("user-agent", "gwt-test")));
			}
		};

		// The RPC calls act for the EHR session arc-rpc that plugin() registered, because the fake
		// HTTP session carries that id.
		assertEquals("1712840594535_0003", servlet.dcmMove(new ImageMoveScuRq("PACS1", "CALLER", "RPCPACS", "STUDY", uids("7.8"))).getFeedbackID());
		assertEquals("1712840594535_0003", servlet.dcmMoveStatus(new MoveStatusRequest("RPCPACS", uids("7.8"))).getFeedbackID());
	}

	@Test
	void movesWithoutAKnownAetOrUidsAreRejected() throws Exception {
		ArchiveEBPAccess plugin = plugin("arc-s2");

		// An unknown source AET (OTHER, where PACS1 succeeds) and a move with no UIDs both throw
		// EhrException.
		assertThrows(EhrException.class, () -> plugin.dcmMove(new ImageMoveScuRq("OTHER", "CALLER", "LOCALPACS", "STUDY", uids("1.2.3"))));
		assertThrows(EhrException.class, () -> plugin.dcmMove(new ImageMoveScuRq("PACS1", "CALLER", "LOCALPACS", "STUDY", uids())));
		// A status query for a study that was never moved returns a null feedback id instead of
		// throwing.
		assertEquals(null, plugin.dcmMoveStatus(new MoveStatusRequest("LOCALPACS", uids("9.9"))).getFeedbackID());
	}
}
