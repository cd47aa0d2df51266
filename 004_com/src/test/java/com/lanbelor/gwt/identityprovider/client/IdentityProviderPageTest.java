package com.lanbelor.gwt.identityprovider.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationRequestCreationRequest;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.gwt.ehr.portal.EllaLinApp;
import com.lanbelor.translog.soap.STLSoapSysOut;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The GWT-compiled identity provider (profile gwt) in headless Chromium, served by the web app with its web.xml: an
 * application's SAML AuthnRequest posted to the IdP's LoginService sends the browser to the login page with the
 * request's parameters, which shows the requesting application; a user who logs in there (the authentication plug-in
 * checks the start's LDAP users, the STS stand-in issues the identity assertion) is sent on with the signed SAML response
 * to the application's receiver (the log-in service answers the page's post with a redirect to the portal's page,
 * which the page's post follows), a wrong password is refused; a login without all its fields is answered with the
 * service's message. On the STS log-in page two users log in (the STS stand-in issues the role and organisation of
 * each) and reach the portal, a wrong password is refused.
 */
class IdentityProviderPageTest {

	private WebAppTestServer app;
	private HeadlessChromium cdp;

	@BeforeEach
	void start() throws Exception {
		File[] compiled = new File("target").listFiles(f -> new File(f, "identityprovider/identityprovider.nocache.js").isFile());
		assumeTrue(compiled != null && compiled.length == 1, "the identity provider is not GWT-compiled (profile gwt)");
		StsKeyStore.ensure();
		app = WebAppTestServer.start();
		cdp = new HeadlessChromium();
		cdp.call("Page.enable", "{}");
	}

	@AfterEach
	void stop() throws Exception {
		if (cdp != null) cdp.close();
	}

	/** The SAML AuthnRequest (base64) an application sends to the IdP, made by 095's log-in plug-in. */
	private String authnRequest(String application) throws Exception {
		EhrSessionBase session = new EhrPlainSession("idp-" + application);
		EhrApplication.getInstance().addEhrSession(session);
		return ((SamlAssertionLoginEBPAccess) session.getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME)).createAuthenticationRequest(
				new AuthenticationRequestCreationRequest(application, app.url("/SAMLReceiverStandIn"), "urn:spirit:" + application.replace(' ', '-'),
						new String[] { app.url("/") }, app.url("/identityprovider/LoginService"), "TREATMENT"), null, new STLSoapSysOut())
				.getBase64AuthenticationRequest();
	}

	/** Posts the form with the fields to the IdP's LoginService, as the page in the browser does. */
	private void post(String... fields) throws Exception {
		StringBuilder js = new StringBuilder("var f = document.createElement('form'); f.method = 'POST'; f.action = '/identityprovider/LoginService';");
		for (int i = 0; i < fields.length; i += 2)
			js.append("var i = document.createElement('input'); i.name = '").append(fields[i]).append("'; i.value = '").append(fields[i + 1])
					.append("'; f.appendChild(i);");
		cdp.eval(js.append("document.body.appendChild(f); f.submit(); ''").toString());
	}

	@Test
	void anApplicationsAuthnRequestOpensTheLoginPageForThatApplication() throws Exception {
		cdp.call("Page.navigate", "{\"url\":\"" + app.url("/identityprovider/SpiritIdentityProvider.html") + "\"}");
		assertEquals("EllaLin", cdp.await("document.querySelector('input[name=uid]') && document.body.innerText.includes('EllaLin') ? 'EllaLin' : ''", "EllaLin"));

		for (String application : new String[] { "Spirit Health Portal", "Spirit Patient Portal" }) {
			post("SAMLRequest", authnRequest(application), "language", "de");

			String shown = cdp.await("location.search.includes('receiver=') && document.querySelector('input[name=uid]') && document.body.innerText.includes('"
					+ application + "') ? document.body.innerText : ''", null);
			assertTrue(shown.contains(application), cdp.eval("location.href") + " " + cdp.eval("document.body.innerText"));
			String query = cdp.eval("location.pathname + location.search");
			assertTrue(query.startsWith("/identityprovider/SpiritIdentityProvider.html?receiver=" + URLEncoder.encode(app.url("/SAMLReceiverStandIn"), StandardCharsets.UTF_8)), query);
			assertTrue(query.contains("&provider=" + application.replace(" ", "+")) && query.contains("&language=de"), query);
		}
	}

	/** Types the log-in into the page's form and presses Login. */
	private void logIn(String user, String password, String role) throws Exception {
		cdp.eval("document.querySelector('input[name=uid]').value = '" + user + "'; document.querySelector('input[name=password]').value = '" + password + "';"
				+ "document.querySelector('input[name=organisation]').value = '1.2.3.4.5.6'; document.querySelector('input[name=role]').value = '" + role + "';"
				+ "Array.from(document.querySelectorAll('button')).filter(b => b.textContent == 'Login')[0].click(); ''");
	}

	@Test
	void twoUsersLogInAndTheirSamlResponsesReachTheApplication() throws Exception {
		try (EllaLinApp users = new EllaLinApp()) {
			// the status and URL of the log-in service's answer to the page (kept in the tab's session storage)
			cdp.call("Page.addScriptToEvaluateOnNewDocument", "{\"source\":\"const open = XMLHttpRequest.prototype.open; XMLHttpRequest.prototype.open = function(m, u) {"
					+ " if (String(u).endsWith('/LoginService')) this.addEventListener('loadend', () => sessionStorage.login = this.status + ' ' + this.responseURL);"
					+ " return open.apply(this, arguments); };\"}");
			cdp.call("Page.navigate", "{\"url\":\"" + app.url("/identityprovider/SpiritIdentityProvider.html") + "\"}");
			cdp.await("document.querySelector('input[name=uid]') ? 'form' : ''", "form");
			for (String[] user : new String[][] { { "JaneDoe", "jane-secret", "Doctor" }, { "MaxMuster", "max-secret", "Nurse" } }) {
				post("SAMLRequest", authnRequest("Spirit Health Portal"), "language", "de");
				cdp.await("location.search.includes('receiver=') && document.querySelector('input[name=uid]') ? 'form' : ''", "form");
				logIn(user[0], user[1], user[2]);

				String received = cdp.await("location.pathname == '/SAMLReceiverStandIn' ? document.body.innerText : ''", null);
				assertTrue(received.contains("status: urn:oasis:names:tc:SAML:2.0:status:Success") && received.contains("subject: " + user[0])
						&& received.contains("subject:role = " + user[2]) && received.contains("subject:organization = Sample Hospital"), received);
				// the service redirected the page to the portal's page
				assertEquals("200 " + app.url("/EllaLin/EllaLin.html"), cdp.eval("sessionStorage.login"));
			}

			post("SAMLRequest", authnRequest("Spirit Health Portal"), "language", "de");
			cdp.await("location.search.includes('receiver=') && document.querySelector('input[name=uid]') ? 'form' : ''", "form");
			logIn("JaneDoe", "wrong", "Doctor");
			String refused = cdp.await("document.body.innerText.includes('password is wrong') ? document.body.innerText : ''", null);
			assertTrue(refused.contains("500") && cdp.eval("location.pathname").equals("/identityprovider/SpiritIdentityProvider.html"), refused);
		}
	}

	/** Types user and password into the STS log-in page and submits them. */
	private void stsLogIn(String user, String password) throws Exception {
		cdp.call("Page.navigate", "{\"url\":\"" + app.url("/identityprovider/STSLoginService") + "\"}");
		cdp.await("document.querySelector('input[name=password]') ? 'form' : ''", "form");
		cdp.eval("document.querySelector('input[name=user]').value = '" + user + "'; document.querySelector('input[name=password]').value = '" + password + "';"
				+ "document.querySelector('button[type=submit]').click(); ''");
	}

	@Test
	void twoUsersLogInOnTheStsLoginPageAndReachThePortal() throws Exception {
		try (EllaLinApp users = new EllaLinApp()) {
			for (String[] user : new String[][] { { "JaneDoe", "jane-secret", "Doctor", "Doe Jane" }, { "MaxMuster", "max-secret", "Nurse", "Muster Max" } }) {
				cdp.call("Network.clearBrowserCookies", "{}");
				stsLogIn(user[0], user[1]);
				String portal = cdp.await("document.body.innerText.includes('Role: " + user[2] + "') && document.body.innerText.includes('Patient search') ? document.body.innerText : ''", null);
				assertTrue(portal.contains(user[3]) && cdp.eval("location.pathname").startsWith("/EllaLin/"), cdp.eval("location.href") + " " + cdp.eval("document.body.innerText"));
			}

			stsLogIn("JaneDoe", "wrong");
			String refused = cdp.await("document.body.innerText.includes('password is wrong') ? document.body.innerText : ''", null);
			assertTrue(refused.contains("500") && cdp.eval("location.pathname").equals("/identityprovider/STSLoginService"), refused);
		}
	}

	@Test
	void aLoginWithAnEmptyPasswordIsAnsweredWithTheServicesMessage() throws Exception {
		cdp.call("Page.navigate", "{\"url\":\"" + app.url("/identityprovider/SpiritIdentityProvider.html?provider=Spirit") + "\"}");
		cdp.await("document.querySelector('input[name=uid]') ? 'form' : ''", "form");

		cdp.eval("document.querySelector('input[name=uid]').value = 'JaneDoe'; document.querySelector('input[name=organisation]').value = 'Hospital';"
				+ "document.querySelector('input[name=role]').value = 'Doctor';"
				+ "Array.from(document.querySelectorAll('button')).filter(b => b.textContent == 'Login')[0].click(); ''");

		String answer = cdp.await("document.body.innerText.includes('No SAMLRequest given') ? document.body.innerText : ''", null);
		assertTrue(answer.contains("No SAMLRequest given as post parameter!") && answer.contains("Login"), answer);
	}
}
