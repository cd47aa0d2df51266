/*
 * Runs embedded Jetty on a free port with HttpSession support and the EHR session listener. It
 * adds a servlet that reports the EHR session of the request and a REST servlet that maps two
 * paths onto the test plugin's echo. A GET of /session makes the container open an HttpSession,
 * which the listener turns into an EHR session that the tests read through EhrApplication. The
 * REST tests open a session first and reuse its cookie. The JWT test deploys security settings
 * whose trust store matches the key that signs the token. The server, the base address and the
 * last HttpSession are static state shared by all tests.
 */
package com.lanbelor.ehr.base.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.auth0.jwt.JWT;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContextCreator;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestEBPAccess;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestRq;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestRsp;
import com.lanbelor.ehr.base.rest.SpiritRestServiceExecuter;
import com.lanbelor.ehr.base.rest.SpiritRestServiceServlet;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrBaseSessionInvalidationThread;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrMultiServletSession;
import com.lanbelor.ehr.base.session.servlet.EhrMultiSessionListener;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.security.configuration.GenericSecurityConfiguration;
import com.lanbelor.translog.soap.STLSoapSysOut;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ehr base in a servlet container: the session listener creates the EHR session of an HttpSession,
 * the connection context is built from the request, the REST servlet routes JSON to a plugin (where the route validates
 * JWTs, only for a valid one).
 */
class EhrBaseServletTest {

	private static Server server;
	private static String base;
	/**
	 * Written on a container thread and read by the test thread, hence volatile; holds the session
	 * of the latest /session request only.
	 */
	private static volatile HttpSession lastHttpSession;

	/** Answers the EHR session and the connection context of the request. */
	public static class SessionServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse rsp) throws IOException {
			// getSession() opens an HttpSession if the request has none, which lets the listener
			// create the EHR session looked up below.
			lastHttpSession = req.getSession();
			EhrBasePluginConnectionContext ctx = EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(req);
			EhrSessionBase session = EhrApplication.getInstance().getEhrSession(ctx.getSessionId());
			// Answers id|user agent|EHR session class name, with null as the last part when no EHR
			// session exists for the id.
			rsp.getWriter().write(ctx.getSessionId() + "|" + ctx.getUserAgent() + "|" + (session == null ? null : session.getClass().getSimpleName()));
		}
	}

	/** The REST service of the test plugin: /echo, and /echoToken for a caller with a valid JWT only. */
	public static class TestRestServlet extends SpiritRestServiceServlet {
		private static final long serialVersionUID = 1L;

		/**
		 * Keys are the paths below /rest; a path not in executerMap gets 404, as the routing test
		 * checks.
		 */
		public TestRestServlet() {
			executerMap.put("/echo", echo(false));
			executerMap.put("/echoToken", echo(true));
		}

		private static SpiritRestServiceExecuter<EhrBaseTestEBPAccess, EhrBaseTestRq, EhrBaseTestRsp> echo(boolean validateJwt) {
			// Names the plugin, the JSON request and response classes, and whether a JWT must be
			// valid before _execute runs.
			return new SpiritRestServiceExecuter<EhrBaseTestEBPAccess, EhrBaseTestRq, EhrBaseTestRsp>("EhrBaseTestEBP",
					EhrBaseTestRq.class, EhrBaseTestRsp.class, validateJwt) {
				@Override
				protected EhrBaseTestRsp _execute(EhrBaseTestRq rq, HttpServletRequest request, HttpServletResponse response,
						ServletContext servletContext) throws EhrException {
					// getEBP gives the plugin access of the request's session, and the connection
					// context is built from the same request.
					return getEBP(request, response).echo(rq, createEhrBasePluginConnectionContext(request, response, servletContext));
				}
			};
		}
	}

	@BeforeAll
	static void startServer() throws Exception {
		EhrBaseTestApp.start();
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		// Port 0 lets Jetty pick a free port, which is read back after start() into base.
		connector.setPort(0);
		server.addConnector(connector);
		// SESSIONS enables HttpSession handling, without which the session listener would not be
		// called.
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ctx.setContextPath("/");
		ctx.addEventListener(new EhrMultiSessionListener());
		ctx.addServlet(new ServletHolder(new SessionServlet()), "/session");
		ctx.addServlet(new ServletHolder(new TestRestServlet()), "/rest/*");
		server.setHandler(ctx);
		server.start();
		base = "http://localhost:" + connector.getLocalPort();
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.stop();
	}

	private static HttpClient client() {
		// Each client gets its own CookieManager, so it keeps one session cookie, and a new client
		// means a new session.
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	@Test
	void sessionIsCreatedOnFirstRequestAndEndsOnTimeout() throws Exception {
		HttpResponse<String> rsp = client().send(HttpRequest.newBuilder(URI.create(base + "/session")).header("User-Agent", "ehr-test").build(),
				HttpResponse.BodyHandlers.ofString());

		String[] answer = rsp.body().split("\\|");
		assertEquals("ehr-test", answer[1]);
		assertEquals(EhrMultiServletSession.class.getSimpleName(), answer[2]);
		EhrSessionBase session = EhrApplication.getInstance().getEhrSession(answer[0]);
		assertNotNull(session);

		// not touched for longer than its timeout
		Field touched = EhrSessionBase.class.getDeclaredField("touchedTime");
		touched.setAccessible(true);
		touched.setLong(session, System.currentTimeMillis() - (session.getTimeout() + 5) * 1000);
		// run() does one pass in the test's own thread instead of starting a thread.
		new EhrBaseSessionInvalidationThread(60).run(new STLSoapSysOut());

		assertNull(EhrApplication.getInstance().getEhrSession(answer[0]));
		HttpSession httpSession = lastHttpSession;
		// The HttpSession is invalidated along with the EHR session.
		assertTrue(isInvalid(httpSession));
	}

	/**
	 * An invalidated HttpSession throws IllegalStateException from getCreationTime, which is the
	 * only sign used here.
	 */
	private static boolean isInvalid(HttpSession s) {
		try {
			s.getCreationTime();
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	@Test
	void restServletRoutesJsonToThePlugin() throws Exception {
		HttpClient client = client();
		// Opens the session first; the REST calls then carry its cookie.
		client.send(HttpRequest.newBuilder(URI.create(base + "/session")).build(), HttpResponse.BodyHandlers.ofString());

		HttpResponse<String> rsp = client.send(HttpRequest.newBuilder(URI.create(base + "/rest/echo"))
				.POST(HttpRequest.BodyPublishers.ofString("{\"text\":\"json\"}")).build(), HttpResponse.BodyHandlers.ofString());
		HttpResponse<String> unknown = client.send(HttpRequest.newBuilder(URI.create(base + "/rest/other"))
				.POST(HttpRequest.BodyPublishers.ofString("{}")).build(), HttpResponse.BodyHandlers.ofString());

		assertEquals(200, rsp.statusCode());
		// The plugin answers with the text followed by " from " and the session id.
		assertTrue(rsp.body().contains("\"text\":\"json from "), rsp.body());
		assertEquals(404, unknown.statusCode());
	}

	@Test
	void restServletWithJwtValidationRoutesOnlyARequestWithAValidToken(@TempDir Path dir) throws Exception {
		// the tokens accepted are signed with the key of the trust store of the security settings
		StsKeyStore.ensure();
		// Initialised before the settings are deployed.
		GenericSecurityConfiguration.init();
		// The trust store named here is StsKeyStore's file and alias, so tokens signed with
		// StsKeyStore.algorithm() verify.
		CSAccess.deploy("SecurityConfiguration", Files.writeString(dir.resolve("SecurityConfiguration.xml"), "<SusiCfg key=\"SecurityConfiguration\">"
				+ "<GenericSecurityConfiguration key=\"GenericSecurityConfiguration\"><TrustStoreCfg key=\"trustStore\" file=\"" + StsKeyStore.FILE
				+ "\" pwd=\"changeit\" alias=\"sts\"/></GenericSecurityConfiguration></SusiCfg>").toFile(), null);
		// Valid for 60000 ms from now, which covers the two calls below.
		String jwt = JWT.create().withIssuer("http://localhost:8080/spirit").withSubject("JaneDoe").withAudience("http://localhost:8080")
				.withExpiresAt(new Date(System.currentTimeMillis() + 60000)).withJWTId("jwt-1").sign(StsKeyStore.algorithm());
		HttpClient client = client();
		client.send(HttpRequest.newBuilder(URI.create(base + "/session")).build(), HttpResponse.BodyHandlers.ofString());

		HttpRequest.Builder echo = HttpRequest.newBuilder(URI.create(base + "/rest/echoToken")).POST(HttpRequest.BodyPublishers.ofString("{\"text\":\"json\"}"));
		// Built before the header is added, because header() changes the shared builder and only
		// the second request should carry the token.
		HttpResponse<String> withoutToken = client.send(echo.build(), HttpResponse.BodyHandlers.ofString());
		HttpResponse<String> withToken = client.send(echo.header("Authorization", "Bearer " + jwt).build(), HttpResponse.BodyHandlers.ofString());

		assertEquals(200, withToken.statusCode());
		assertTrue(withToken.body().contains("\"text\":\"json from "), withToken.body());
		// Without a token the call fails with 500, and the plugin's reply never appears.
		assertEquals(500, withoutToken.statusCode());
		assertFalse(withoutToken.body().contains("json from"), withoutToken.body());
	}
}
