/*
 * Serves the GWT-compiled configuration editor and configuration tool from an embedded Jetty and
 * opens both pages in headless Chromium. The test is skipped by an assumption unless exactly one
 * directory next to the compiled classes holds the compiled tool. Both app paths get the session
 * validation, configuration reader and language loader services, and a default servlet serves the
 * static files. With no user logged in, each page must show the server-call failure. @AfterEach
 * closes the browser and then stops Jetty.
 */
package com.lanbelor.gwt.configuration.client;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;
import com.lanbelor.ehr.base.session.servlet.EhrMultiSessionListener;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.gwt.configuration.server.ConfigurationReaderServiceImpl;
import com.lanbelor.gwt.configuration.server.SessionValidationServiceImpl;
import com.lanbelor.gwt.language.server.LanguageLoaderServiceImpl;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.jetty.ee10.servlet.DefaultServlet;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The GWT-compiled configuration editor and configuration tool (profile gwt) in headless Chromium, with their
 * services mapped as in web.xml: both validate the EHR session first, and without a logged-in user they show the
 * failure instead of the configuration.
 */
class ConfigurationPageTest {

	private Server server;
	private HeadlessChromium chromium;

	@AfterEach
	void stop() throws Exception {
		// Both fields can still be null when the assumption aborts the test before they are
		// created.
		if (chromium != null) chromium.close();
		if (server != null) server.stop();
	}

	@Test
	void withoutALoggedInUserBothAppsShowTheSessionFailure() throws Exception {
		// The directory of the compiled main classes. Its parent is searched below for a sibling
		// directory holding configurationtool/configurationtool.nocache.js.
		File classes = new File(SessionValidationServiceImpl.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File[] apps = classes.getParentFile().listFiles(f -> new File(f, "configurationtool/configurationtool.nocache.js").isFile());
		// listFiles returns null when the parent cannot be listed, and more than one match would
		// leave the choice of directory ambiguous.
		assumeTrue(apps != null && apps.length == 1, "the configuration apps are not GWT-compiled (profile gwt)");

		server = new Server();
		// No port is set, so Jetty binds a free one; getLocalPort reads it after start.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		// SESSIONS gives the context HTTP sessions, which the EhrMultiSessionListener added below
		// observes.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		EhrBaseTestApp.start();
		context.addEventListener(new EhrMultiSessionListener());
		ResourceFactory rf = ResourceFactory.of(context);
		// Static files are looked up in src/main/webapp first and then in the compiled app
		// directory. The first path is relative to the working directory.
		context.setBaseResource(ResourceFactory.combine(rf.newResource(Path.of("src/main/webapp")), rf.newResource(apps[0].toPath())));
		// The same three services are mapped under each module path, because each GWT app calls
		// its services relative to its own module URL.
		for (String app : new String[] { "configuration", "configurationtool" }) {
			context.addServlet(new ServletHolder(SessionValidationServiceImpl.class), "/" + app + "/SessionValidationService");
			context.addServlet(new ServletHolder(ConfigurationReaderServiceImpl.class), "/" + app + "/ConfigurationReaderService");
			context.addServlet(new ServletHolder(LanguageLoaderServiceImpl.class), "/" + app + "/LanguageLoaderService");
		}
		// The default servlet at "/" serves the host pages and compiled scripts; the more specific
		// service mappings take precedence over it.
		context.addServlet(new ServletHolder(DefaultServlet.class), "/");
		server.setHandler(context);
		server.start();
		String base = "http://localhost:" + connector.getLocalPort() + "/";

		HeadlessChromium cdp = chromium = new HeadlessChromium();
		cdp.call("Page.navigate", "{\"url\":\"" + base
				+ "GwtConfiguration.html?object=HttpServerNetwork&instance=Spirit%20JBoss%20Instance&isServer=false&isClient=false&isWindow=false\"}");
		// The expression yields an empty string until the page text contains "Exception", and then
		// the whole page text.
		String shown = cdp.await("document.body.innerText.includes('Exception') ? document.body.innerText : ''", null);
		// The page text is appended to the message so that a failing run shows what the page
		// displayed.
		assertTrue(shown.contains("call failed on the server"), shown + cdp.eval("document.body.innerText"));

		cdp.call("Page.navigate", "{\"url\":\"" + base + "SpiritConfigurationTool.html\"}");
		shown = cdp.await("document.body.innerText.includes('Exception') ? document.body.innerText : ''", null);
		assertTrue(shown.contains("call failed on the server"), shown + cdp.eval("document.body.innerText"));
	}
}
