/*
 * Serves the GWT-compiled AdminCentreIDP module and src/main/webapp from an embedded Jetty server
 * on localhost. The IDPTepmplates RPC service is mounted through a subclass that records each
 * login, next to a SAMLReceiverStandIn servlet. Before the browser starts, the shipped TokenClient
 * settings are copied with localhost:8080 replaced by the server's actual port and then deployed,
 * so the SAML response is posted back to this server. Headless Chromium then drives the page
 * through the DevTools protocol. Server and browser are stopped after each test.
 */
package com.lanbelor.admin.centre.idp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.admin.centre.idp.server.IDPTepmplatesImpl;
import com.lanbelor.admin.centre.standin.SAMLReceiverStandIn;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.translog.log.msg.STLSysOut;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.ee10.servlet.DefaultServlet;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The GWT-compiled AdminCentreIDP page (profile gwt) in headless Chromium: choose a template, type the
 * secret, press "go.."; the page posts the SAML response to the receiver stand-in.
 */
class AdminCentreIDPPageTest {

	/** the logins the RPC service received: "secret/template" */
	static final List<String> LOGINS = new ArrayList<String>();

	/**
	 * Jetty creates this class itself through its ServletHolder, so each login is recorded in the
	 * static list; super.login still runs, so the page receives the real result.
	 */
	public static class RecordingIDPTepmplatesImpl extends IDPTepmplatesImpl {
		private static final long serialVersionUID = 1L;

		@Override
		public String[] login(String secret, String template) throws Exception {
			LOGINS.add(secret + "/" + template);
			return super.login(secret, template);
		}
	}

	private Server server;
	private HeadlessChromium chromium;

	@AfterEach
	void stop() throws Exception {
		if (chromium != null) chromium.close();
		if (server != null) server.stop();
	}

	@Test
	void chooseTemplateTypeSecretAndPostSAMLResponse() throws Exception {
		// The directory IDPTepmplatesImpl was loaded from; the GWT output is looked for among its
		// siblings.
		File classes = new File(IDPTepmplatesImpl.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File[] apps = classes.getParentFile().listFiles(f -> new File(f, "admincentreidp/admincentreidp.nocache.js").isFile());
		assumeTrue(apps != null && apps.length == 1, "AdminCentreIDP is not GWT-compiled (profile gwt)");

		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		// No port is set, so the connector gets a free one on start.
		connector.setHost("localhost");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler("/");
		ResourceFactory rf = ResourceFactory.of(context);
		// A file present in both locations is served from src/main/webapp, the first resource
		// listed.
		context.setBaseResource(ResourceFactory.combine(rf.newResource(Path.of("src/main/webapp")), rf.newResource(apps[0].toPath())));
		// This path is more specific than the default servlet's /, so RPC posts from the module
		// reach the recording service.
		context.addServlet(new ServletHolder(RecordingIDPTepmplatesImpl.class), "/admincentreidp/IDPTepmplates");
		context.addServlet(new ServletHolder(SAMLReceiverStandIn.class), "/SAMLReceiverStandIn");
		context.addServlet(new ServletHolder(DefaultServlet.class), "/");
		server.setHandler(context);
		server.start();
		// The real port is only known after start, which is why the settings are written
		// afterwards.
		int port = connector.getLocalPort();

		// the shipped settings, with the receiver on this server's port
		COBClassModelSecurity.init();
		// A temporary copy keeps the shipped TokenClient.xml unchanged.
		Path cfg = Files.createTempFile("TokenClient", ".xml");
		String xml = new String(getClass().getResourceAsStream("/cs/TokenClient.xml").readAllBytes(), StandardCharsets.UTF_8);
		Files.writeString(cfg, xml.replace("localhost:8080", "localhost:" + port));
		CSAccess.deploy("TokenClient", cfg.toFile(), new STLSysOut());

		HeadlessChromium cdp = chromium = new HeadlessChromium();

		cdp.call("Page.navigate", "{\"url\":\"http://localhost:" + port + "/AdminCentreIDP.html\"}");
		// The options exist only once the module has loaded, so the expected list is passed to
		// await rather than read with a single eval.
		assertEquals("AdminCentre,AdminCentreOperator,SpiritEhr",
				cdp.await("Array.from(document.querySelectorAll('#idpCombo option')).map(o => o.text).join(',')", "AdminCentre,AdminCentreOperator,SpiritEhr"));

		// Index 1 picks AdminCentreOperator, the second of the three options. The change event is
		// dispatched by hand because setting selectedIndex from script fires none, and the
		// trailing '' gives eval a string to return.
		cdp.eval("var s = document.querySelector('#idpCombo select'); s.selectedIndex = 1; s.dispatchEvent(new Event('change')); ''");
		cdp.eval("document.querySelector('#nameFieldContainer input').focus(); ''");
		// Inserts the text into the focused input the way typed text arrives.
		cdp.call("Input.insertText", "{\"text\":\"operator-test\"}");
		cdp.eval("document.querySelector('#sendButtonContainer button').click(); ''");

		// The page is read only once the browser has moved to /SAMLReceiverStandIn.
		String page = cdp.await("location.pathname == '/SAMLReceiverStandIn' ? document.body.innerText : ''", null);
		// Exactly one login must arrive, holding the typed secret and the chosen template, in the
		// form operator-test/AdminCentreOperator.
		assertEquals(List.of("operator-test/AdminCentreOperator"), LOGINS);
		assertTrue(page.contains("status: urn:oasis:names:tc:SAML:2.0:status:Success"), page);
		assertTrue(page.contains("subject: operator"), page);
		assertTrue(page.contains("signature: valid"), page);
	}
}
