/*
 * Starts the test application once and checks several things against it. It checks that its
 * settings and the test plugin's handler were read, and that a session hands out plugin access and
 * runs echo calls through it. It checks how a failing call and an unknown plugin name surface as
 * EhrException. It also checks that an audited call sends one audit message over UDP to an
 * AuditRepositoryStandIn. Each test adds its own session with a distinct id, so plugin access and
 * session state are not shared between tests.
 */
package com.lanbelor.ehr.base.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.atna.repository.AuditRepositoryStandIn;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContextCreator;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestEBPAccess;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestRq;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestRsp;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Plugin calls through the ehr base: the application started with its settings finds the test plugin
 * (PluginCfg.xml), a session creates it on first access, its handler runs the call through the exec plan.
 */
class EhrBasePluginTest {

	private static EhrApplication app;

	@BeforeAll
	static void start() throws Exception {
		app = EhrBaseTestApp.start();
	}

	/**
	 * Registers the session with the shared application before use; the ids differ per test.
	 */
	private static EhrSessionBase newSession(String id) throws Exception {
		EhrSessionBase session = new EhrPlainSession(id);
		app.addEhrSession(session);
		return session;
	}

	@Test
	void configurationAndPluginsAreReadAtStart() throws Exception {
		assertEquals(30, app.getEhrApplicationCfg().getSessionTimeoutMin());
		assertTrue(app.getEhrApplicationCfg().getEhrBaseAuditCfg().isSendAudits());
		assertEquals("com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestHandler",
				app.getEhrApplicationCfg().getPluginCfg("EhrBaseTestEBP").getHandlerClass("EhrBaseTestHandler"));
	}

	@Test
	void pluginCallRunsThroughItsHandler() throws Exception {
		EhrSessionBase session = newSession("plugin-s1");
		EhrBaseTestEBPAccess access = (EhrBaseTestEBPAccess) session.getPluginAccess("EhrBaseTestEBP");

		EhrBaseTestRsp rsp = access.echo(new EhrBaseTestRq("hi"), null);

		// The reply is the request text, " from " and the session id, so "hi" becomes "hi from
		// plugin-s1".
		assertEquals("hi from plugin-s1", rsp.text);
		assertEquals("plugin-s1", rsp.getStateID());
		// A second lookup in the same session returns the same access object.
		assertSame(access, session.getPluginAccess("EhrBaseTestEBP"));
		assertEquals(0, session.getExecutionCounter());
	}

	@Test
	void failingCallIsAPluginExecuteErrorWithItsLogIds() throws Exception {
		EhrBaseTestEBPAccess access = (EhrBaseTestEBPAccess) newSession("plugin-s2").getPluginAccess("EhrBaseTestEBP");

		// The text "fail" makes the handler fail; the error keeps the PLUGIN_EXECUTE action and a
		// context id.
		EhrException e = assertThrows(EhrException.class, () -> access.echo(new EhrBaseTestRq("fail"), null));

		assertEquals(EhrExceptionCode.PLUGIN_EXECUTE.getAction(), e.getExceptionCode().getAction());
		assertEquals("echo failed", e.getMessage());
		assertTrue(e.toString().contains("ContextID: urn:uuid:"), e.toString());
		assertThrows(EhrException.class, () -> newSession("plugin-s3").getPluginAccess("NoSuchEBP"));
	}

	@Test
	void auditOfAPluginCallReachesTheRepository() throws Exception {
		int port;
		// Opening a UDP socket on port 0 picks a free port; the socket is closed at once so the
		// repository can bind the same port.
		try (DatagramSocket s = new DatagramSocket(0)) {
			port = s.getLocalPort();
		}
		File audits = Files.createTempFile("Audits", ".xml").toFile();
		// One AuditInstance keyed by handler and method, with the method name as its key value,
		// aimed at that port.
		Files.writeString(audits.toPath(), "<CodeSystem key=\"Audits\" repositoryHost=\"localhost\" repositoryPort=\"" + port + "\">"
				+ "<AuditInstance key=\"EhrBaseTestHandler-echo\" eventID=\"110112\" eventIDDisplay=\"Query\" keys=\"ADM_EBP_METHOD_NAME\"/>"
				+ "</CodeSystem>");
		// Deployed before the call so the echo finds the audit settings.
		CSAccess.deploy("Audits", audits, null);
		try (AuditRepositoryStandIn repository = new AuditRepositoryStandIn(port)) {
			EhrBaseTestEBPAccess access = (EhrBaseTestEBPAccess) newSession("plugin-s4").getPluginAccess("EhrBaseTestEBP");

			// Unlike the other tests, a connection context is passed here.
			access.echo(new EhrBaseTestRq("audited"), EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext());

			// Waits up to 5000 ms for one message.
			List<String> messages = repository.awaitMessages(1, 5000);
			assertEquals(1, messages.size());
			assertTrue(messages.get(0).contains("EventOutcomeIndicator=\"0\""), messages.get(0));
			assertTrue(messages.get(0).contains("type=\"ADM_EBP_METHOD_NAME\" value=\"echo\""), messages.get(0));
		}
	}
}
