package com.lanbelor.ehr.base.plugin.login.gwt.remoting.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutResponse;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenResponse;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.FakeServlet;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.idp.standin.IdpStandIn;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The ApplicationCockpit's RPC service through 095's WayfAssertionEBP, with the settings of the start (cs/EhrBase.xml:
 * the IdP stand-in on localhost:8099, the key store target/applicationcockpit.p12): the code the IdP hands the page is
 * exchanged for the practitioner's assertion and one SAML response per application (what the page posts on), then the
 * practitioner logs out; the IdP's refusals (a used code, an ended assertion) fail the calls. The page itself:
 * 088's ApplicationCockpitPageTest.
 */
class EhrRS_ApplicationCockpitTokenImplTest {

	private static final String PAGE = "http://localhost:8080/applicationcockpit/";

	private static IdpStandIn idp;

	/** The service as the cockpit page calls it, in the HTTP session of the test. */
	static class CockpitServlet extends EhrRS_ApplicationCockpitTokenImpl {
		private static final long serialVersionUID = 1L;

		CockpitServlet(String httpSessionId) throws Exception {
			init(FakeServlet.config(Map.of()));
			perThreadRequest = new ThreadLocal<>();
			perThreadRequest.set(FakeServlet.request(FakeServlet.session(httpSessionId), Map.of()));
		}
	}

	@BeforeAll
	static void start() throws Exception {
		if (!new File("target/applicationcockpit.p12").isFile()) {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "applicationcockpit",
					"-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", "target/applicationcockpit.p12", "-storetype", "PKCS12",
					"-storepass", "changeit").inheritIO().start();
			assertEquals(0, keytool.waitFor());
		}
		idp = new IdpStandIn(8099, "applicationcockpit", "secret");
		EhrBaseTestApp.start();
	}

	@AfterAll
	static void stop() {
		idp.close();
	}

	/** The user signs in at the IdP: its redirect to the page's redirect_uri carries the code. */
	private static String signIn(String redirect) throws Exception {
		HttpURLConnection c = (HttpURLConnection) URI.create(idp.url() + "/authorize?response_type=code&state=applicationcockpit"
				+ "&client_id=applicationcockpit&redirect_uri=" + redirect + "&given_name=Max&family_name=Muster&bpk=BPK-1").toURL().openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String location = c.getHeaderField("Location");
		assertTrue(location.startsWith(PAGE + "?idp=local&code="), location);
		return location.replaceAll(".*code=([^&]*).*", "$1");
	}

	@Test
	void codeBecomesOneSamlResponsePerApplicationAndCodeAndAssertionAreGoodOnce() throws Exception {
		EhrApplication.getInstance().addEhrSession(new EhrPlainSession("cockpit-s1"));
		CockpitServlet cockpit = new CockpitServlet("cockpit-s1");
		String redirect = Base64.getEncoder().encodeToString((PAGE + "?idp=local").getBytes(StandardCharsets.UTF_8));
		String code = signIn(redirect);

		ApplicationCockpitTokenResponse token = cockpit.postToken(new ApplicationCockpitTokenRequest(code, redirect));

		assertEquals("Muster Max", token.getPractitionerName());
		assertEquals("BPK-1", token.getPractitionerID());
		assertEquals(1, token.getApplicationAssertionMap().size());
		String samlResponse = new String(Base64.getDecoder().decode(token.getApplicationAssertionMap().get("mDoc:Patient:OOEG")), StandardCharsets.UTF_8);
		assertTrue(samlResponse.contains("urn:oasis:names:tc:SAML:2.0:status:Success"), samlResponse);
		assertTrue(samlResponse.contains("Patient|OOEG|1.2.3.4.5|Muster Max|BPK-1|null|mDoc|null"), samlResponse);
		// the IdP takes a code once: its error status fails the exchange
		EhrException used = assertThrows(EhrException.class, () -> cockpit.postToken(new ApplicationCockpitTokenRequest(code, redirect)));
		assertTrue(used.toString().contains("400"), used.toString());

		ApplicationCockpitLogoutResponse logout = cockpit.logout(new ApplicationCockpitLogoutRequest(token.getPractitionerName(), token.getBase64Assertion()));

		assertEquals("Muster Max", logout.getPractitionerName());
		assertEquals(PAGE + "?logon=true", logout.getLogoutLocation());
		// the assertion has ended at the IdP
		assertThrows(EhrException.class, () -> cockpit.logout(new ApplicationCockpitLogoutRequest("Muster Max", token.getBase64Assertion())));
	}
}
