package com.lanbelor.healthportal;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.gwt.HeadlessChromium;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.ee10.servlet.DefaultServlet;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.ee10.webapp.Configuration;
import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.ee10.webapp.WebXmlConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceFactory;

/**
 * The health portal for the page tests: the portal that profile gwt compiled, served with the host page and the real
 * web.xml (its log-in, filters and RPC services under /spirit/, where they find the portal's serialization policies)
 * on a free port of localhost, and a headless Chromium logged in through the web app's JWT log-in (095). The page
 * tests of the module screens use the page tests' portal instead (licensedPage(): 126's test module
 * LicensedHealthPortal, whose modules pass the licence check, served by 092's WebAppTestServer).
 */
public final class HealthPortalTestPages {

	private static Path war = null;

	private static String page = null;

	private HealthPortalTestPages() {
	}

	/** Whether profile gwt compiled the portal (module base spirit/) into the web app's folder of target/. */
	public static synchronized boolean compiled() throws Exception {
		war = WebAppTestServer.gwtOutput() == null ? null : WebAppTestServer.gwtOutput().toPath();
		return war != null && Files.isRegularFile(war.resolve("spirit/spirit.nocache.js"));
	}

	/**
	 * The URL of the host page (HealthPortal.html) of the page tests' portal, whose modules pass the licence check
	 * (092's WebAppTestServer.licensedHealthPortal()), or null where profile gwt did not compile it.
	 */
	public static String licensedPage() throws Exception {
		WebAppTestServer server = WebAppTestServer.licensedHealthPortal();
		return server == null ? null : server.url("/HealthPortal.html");
	}

	/** The URL of the host page (HealthPortal.html) of the web app of this JVM, started on first use. */
	public static synchronized String page() throws Exception {
		if (page == null) {
			StsKeyStore.ensure();
			EhrBaseTestApp.start();
			if (System.getProperty("spiritCfgDir") == null)
				System.setProperty("spiritCfgDir", Path.of("target/classes/spiritCfg").toAbsolutePath().toString());
			if (System.getProperty("jboss.server.config.dir") == null)
				System.setProperty("jboss.server.config.dir", Path.of("target/config").toAbsolutePath().toString());
			Server server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("localhost");
			server.addConnector(connector);
			WebAppContext app = new WebAppContext();
			app.setContextPath("/");
			ResourceFactory resources = ResourceFactory.of(app);
			app.setBaseResource(ResourceFactory.combine(resources.newResource(Path.of("src/main/webapp")), resources.newResource(war)));
			app.setDescriptor("src/main/webapp/WEB-INF/web.xml");
			app.setDefaultsDescriptor(null);
			app.setConfigurations(new Configuration[] { new WebXmlConfiguration() });
			app.setClassLoader(HealthPortalTestPages.class.getClassLoader());
			app.setThrowUnavailableOnStartupException(true);
			// the host page and the compiled portal (no caching: each compile writes new files under the same names)
			ServletHolder files = new ServletHolder("default", DefaultServlet.class);
			files.setInitParameter("maxCacheSize", "0");
			files.setInitParameter("cacheControl", "no-store");
			app.addServlet(files, "/");
			server.setHandler(app);
			// the web app runs until the JVM ends: stopping it would end the tests' EHR application too
			server.start();
			page = "http://localhost:" + connector.getLocalPort() + "/HealthPortal.html";
		}
		return page;
	}

	/** Loads the page afresh in the browser and waits for the portal's shell; fails with the page's errors where none shows. */
	public static void open(HeadlessChromium browser, String page) throws Exception {
		browser.call("Page.navigate", "{\"url\":\"about:blank\"}");
		browser.await("location.href", "about:blank");
		browser.call("Page.navigate", "{\"url\":\"" + page + "\"}");
		String shell = browser.await("document.body.innerText.includes('powered by Spirit') ? 'shell' : (document.querySelector('#testErrors') ? 'error' : '')", null);
		if (!"shell".equals(shell))
			throw new AssertionError("no shell: " + errors(browser));
	}

	/** The errors the page recorded (window.pageErrors) and its text. */
	public static String errors(HeadlessChromium browser) throws Exception {
		return browser.eval("JSON.stringify(window.pageErrors)") + " " + browser.eval("document.body.innerText");
	}

	/** Opens the module (its id, e.g. ModulePatientSearch) through its entry of the side navigation. */
	public static void openModule(HeadlessChromium browser, String moduleId) throws Exception {
		String clicked = browser.await("(function() { var a = document.querySelector('[data-module=\"" + moduleId + "\"]');"
				+ " if (!a) return ''; a.click(); return 'clicked'; })()", "clicked");
		if (!"clicked".equals(clicked))
			throw new AssertionError("no module " + moduleId + " in the navigation: " + errors(browser));
	}

	/**
	 * A headless Chromium whose pages record their uncaught errors (window.pageErrors), logged in as the user with the
	 * role through the web app's JWT log-in (an HTTP session of its own).
	 */
	public static HeadlessChromium browser(String user, String name, String role) throws Exception {
		return browser(page(), user, name, role);
	}

	/** As browser(user, name, role), on the web app of the host page (page() or licensedPage()). */
	public static HeadlessChromium browser(String page, String user, String name, String role) throws Exception {
		HeadlessChromium chromium = new HeadlessChromium();
		chromium.call("Page.enable", "{}");
		chromium.call("Page.addScriptToEvaluateOnNewDocument", "{\"source\":\"window.pageErrors = [];"
				+ " window.addEventListener('error', function(e) { window.pageErrors.push(String(e.message)); });"
				+ " window.consoleLines = []; ['log', 'info', 'warn', 'error'].forEach(function(l) { var f = console[l];"
				+ " console[l] = function() { window.consoleLines.push(l + ': ' + Array.prototype.join.call(arguments, ' ')); f.apply(console, arguments); }; });\"}");
		chromium.call("Page.navigate", "{\"url\":\"" + page.replace("HealthPortal.html", "index.html") + "\"}");
		chromium.await("document.readyState", "complete");
		String jwt = StsKeyStore.jwt(StsKeyStore.algorithm(), user, name, role);
		chromium.eval("window.loginStatus = ''; fetch('/rest/SamlAssertionLogin/login', {method: 'POST', headers: {'Content-Type': 'application/json'},"
				+ " body: JSON.stringify({jwtBase64: '" + jwt + "'})}).then(function(r) { window.loginStatus = String(r.status); }); ''");
		String status = chromium.await("window.loginStatus", null);
		if (!"200".equals(status))
			throw new IllegalStateException("log-in of " + user + " answered " + status);
		return chromium;
	}
}
