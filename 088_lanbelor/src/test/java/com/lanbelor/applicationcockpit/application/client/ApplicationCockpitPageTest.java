/*
 * Runs the compiled ApplicationCockpit end to end. An embedded Jetty server serves the webapp
 * sources together with the GWT output, with the config, token and SAML receiver servlets mapped,
 * while an IdpStandIn listens on port 8099 and a HeadlessChromium drives the page. The test goes
 * through sign-in at the IdP, the return to the cockpit, a post of the link's SAML response to the
 * receiver, and log-out. After each test, stop closes the browser, then the IdP, then the server.
 */
package com.lanbelor.applicationcockpit.application.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.admin.centre.standin.SAMLReceiverStandIn;
import com.lanbelor.ehr.base.plugin.login.gwt.remoting.server.EhrRS_ApplicationCockpitTokenImpl;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.gwt.remoting.server.EhrRS_SpiritGwtApplicationConfigImpl;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;
import com.lanbelor.ehr.base.session.servlet.EhrMultiSessionListener;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.idp.standin.IdpStandIn;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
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
 * The GWT-compiled ApplicationCockpit (profile gwt) in headless Chromium, with its services mapped as in web.xml and
 * the IdP stand-in of the settings (localhost:8099): the page sends the user to the IdP, the IdP sends the code back,
 * 095's WayfAssertionEBP exchanges it; the page shows the practitioner's application links, whose SAML response the
 * configured receiver takes, and logs out.
 */
class ApplicationCockpitPageTest {

	/**
	 * Each of these three is set only once the test gets that far, so stop checks each for null; a
	 * failed assumption leaves all three unset.
	 */
	private Server server;
	private IdpStandIn idp;
	private HeadlessChromium chromium;

	@AfterEach
	void stop() throws Exception {
		if (chromium != null) chromium.close();
		if (idp != null) idp.close();
		if (server != null) server.stop();
	}

	@Test
	void logInAtTheIdpShowsTheApplicationLinksThenLogsOut() throws Exception {
		// Finds the directory of compiled classes that holds the token servlet, then searches that
		// directory's siblings for the single one that contains the GWT output
		// applicationcockpit.nocache.js.
		File classes = new File(EhrRS_ApplicationCockpitTokenImpl.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File[] apps = classes.getParentFile().listFiles(f -> new File(f, "applicationcockpit/applicationcockpit.nocache.js").isFile());
		// assumeTrue skips the test instead of failing it unless exactly one such directory
		// exists, e.g. when the module was not compiled or two candidates match.
		assumeTrue(apps != null && apps.length == 1, "ApplicationCockpit is not GWT-compiled (profile gwt)");
		// keytool runs only when target/applicationcockpit.p12 is missing, because ||
		// short-circuits on an existing file; a non-zero keytool exit skips the test.
		assumeTrue(new File("target/applicationcockpit.p12").isFile() || new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
				"-genkeypair", "-alias", "applicationcockpit", "-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", "target/applicationcockpit.p12",
				"-storetype", "PKCS12", "-storepass", "changeit").start().waitFor() == 0, "no key store");

		// The IdP uses the fixed port 8099 that the page's settings point to; the sign-in step
		// below waits for location.port to be 8099.
		idp = new IdpStandIn(8099, "applicationcockpit", "secret");
		server = new Server();
		// No port is set, so the connector binds a free one; the page address reads it back with
		// getLocalPort after start.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		// SESSIONS turns on the servlet session handling that EhrMultiSessionListener is attached
		// to.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		// the ehr base application of web.xml's context parameters (applicationName, SUSI_CS), started once per JVM
		EhrBaseTestApp.start();
		context.addEventListener(new EhrMultiSessionListener());
		ResourceFactory rf = ResourceFactory.of(context);
		// The combined base resource is searched in order, first src/main/webapp and then the GWT
		// output directory, so the host page and the compiled module are both served under the
		// same context.
		context.setBaseResource(ResourceFactory.combine(rf.newResource(Path.of("src/main/webapp")), rf.newResource(apps[0].toPath())));
		// The config servlet takes the name of the application configuration it serves from the
		// applicationConfig init parameter.
		ServletHolder config = new ServletHolder(EhrRS_SpiritGwtApplicationConfigImpl.class);
		config.setInitParameter("applicationConfig", "ApplicationCockpit");
		context.addServlet(config, "/applicationcockpit/EhrRS_SpiritGwtApplicationConfig");
		context.addServlet(new ServletHolder(EhrRS_ApplicationCockpitTokenImpl.class), "/applicationcockpit/EhrRS_ApplicationCockpitToken");
		context.addServlet(new ServletHolder(SAMLReceiverStandIn.class), "/SAMLReceiverStandIn");
		// DefaultServlet on / serves every path the more specific mappings above do not claim,
		// from the combined base resource.
		context.addServlet(new ServletHolder(DefaultServlet.class), "/");
		server.setHandler(context);
		server.start();
		String page = "http://localhost:" + connector.getLocalPort() + "/applicationcockpit/";

		// cdp and the field refer to the same browser; the field lets stop close it even when an
		// assertion fails.
		HeadlessChromium cdp = chromium = new HeadlessChromium();
		cdp.call("Page.navigate", "{\"url\":\"" + page + "\"}");

		// the IdP's sign-in form
		assertEquals("/idp/authorize", cdp.await("location.port == '8099' && document.querySelector('input[name=bpk]') ? location.pathname : ''", "/idp/authorize"));
		// Fills given name, family name and bpk, then submits the first form; the script ends in
		// '' so eval gets a plain empty string back.
		cdp.eval("document.querySelector('input[name=given_name]').value = 'Max'; document.querySelector('input[name=family_name]').value = 'Muster';"
				+ "document.querySelector('input[name=bpk]').value = 'BPK-1'; document.forms[0].submit(); ''");

		// back on the cockpit with the code: the welcome, the application link and the log-out
		String shown = cdp.await("document.getElementById('idpContainer').innerText.includes('Abmelden') ? document.getElementById('idpContainer').innerText : ''", null);
		// The welcome puts the family name first: family Muster and given Max give Muster Max.
		assertTrue(shown.contains("Willkommen Muster Max"), shown);
		assertTrue(shown.contains("mDoc (Patient, OOEG)"), shown);
		// the link posts its SAML response to the configured receiver (the SAML receiver stand-in's path), which takes it
		String form = "document.querySelector('#idpContainer form')";
		// The form's action names port 8080, not the test server's bound port, so the test posts
		// the field's value to the receiver itself instead of submitting the form.
		assertEquals("http://localhost:8080/SAMLReceiverStandIn", cdp.eval(form + ".action"));
		// The SAMLResponse value is URL-encoded as form data; the receiver's reply must name the
		// subject BPK-1 that was typed into the IdP form.
		String received = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + connector.getLocalPort() + "/SAMLReceiverStandIn"))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString("SAMLResponse="
						+ URLEncoder.encode(cdp.eval(form + ".SAMLResponse.value"), StandardCharsets.UTF_8))).build(), HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(received.contains("SAML response received") && received.contains("subject: BPK-1"), received);

		// querySelectorAll lists elements in document order, so pop takes the last element whose
		// whole text is Abmelden, which is the innermost of any nested matches, and clicks it.
		cdp.eval("Array.from(document.querySelectorAll('#idpContainer *')).filter(d => d.textContent == 'Abmelden').pop().click(); ''");
		// Waits until the page has come back with a query that starts with ?logon=true, then
		// returns the container's text.
		String loggedOff = cdp.await("location.search.startsWith('?logon=true') ? document.getElementById('idpContainer').innerText : ''", null);
		assertTrue(loggedOff.contains("Sie sind jetzt abgemeldet"), loggedOff + " at " + cdp.eval("location.href + ' ' + document.body.innerText"));
		// The address after log-out carries the practitioner's family name.
		assertTrue(cdp.eval("location.search").contains("practitioner=Muster"), cdp.eval("location.search"));
	}
}
