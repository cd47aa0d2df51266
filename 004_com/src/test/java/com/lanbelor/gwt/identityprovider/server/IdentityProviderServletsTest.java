/*
 * Starts one embedded Jetty server on a free localhost port for the whole class. It mounts the
 * identity provider's three log-in servlets under /identityprovider, behind a context-path filter,
 * together with a receiver that echoes whatever is posted to it. Most tests drive these servlets
 * with real form posts. The certificate log-in test calls LoginService directly with fake request
 * and response objects. The SAML creator test calls the RPC implementation with proxy objects.
 * Tests that need the user directory start an LDAP server and stop it in finally. The certificate
 * test replaces the static client XUA configuration by reflection and puts the shipped
 * configuration back. Sessions are added to the process-wide EhrApplication registry.
 */
package com.lanbelor.gwt.identityprovider.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;
import com.lanbelor.ehr.base.plugin.login.handler.SamlAssertionUserImpl;
import com.lanbelor.ehr.base.plugin.user.UserLdapTestServer;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.gwt.ServletFakes;
import com.lanbelor.webapp.standin.WebApplicationContextFilter;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.xua.configuration.client.ClientXUAConfiguration;
import com.lanbelor.xua.configuration.server.ServerXUAConfiguration;
import com.melvitro.cldtouser.SpiritUserClientDto;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.eclipse.jetty.ee10.servlet.FilterHolder;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.signature.support.SignatureValidator;
import org.w3c.dom.Element;

/**
 * The identity provider's servlets on Jetty as web.xml serves them, beside a portal receiver at
 * /EllaLin/EllaLin/SAMLReceiverPortalRedirect that answers with what was posted to it; the STS log-in page; the log-in service's
 * certificate log-in (with a trust store of its own); the SAML creator RPC service called as GWT calls it.
 */
class IdentityProviderServletsTest {

	/**
	 * Set once in start, stopped in stop; all posts go to base.
	 */
	private static Server server;
	/**
	 * Built from the port the connector actually bound, which is only known after server.start.
	 */
	private static String base;

	/** The portal's SAML receiver: answers with the posted form. */
	public static class PortalReceiver extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse rsp) throws IOException {
			// Echoes the raw, still URL-encoded body, so a test can compare it character for
			// character with what it posted.
			rsp.getWriter().write("received " + new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@BeforeAll
	static void start() throws Exception {
		StsKeyStore.ensure();
		EhrBaseTestApp.start();
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		// Port 0 lets the system pick any free port; the real port is read after start.
		connector.setPort(0);
		server.addConnector(connector);
		// as web.xml serves them: in the root context, their requests carrying the identity provider's context path
		ServletContextHandler web = new ServletContextHandler(ServletContextHandler.SESSIONS);
		web.setContextPath("/");
		FilterHolder idpContext = web.addFilter(WebApplicationContextFilter.class, "/identityprovider/*", null);
		idpContext.setInitParameter("contextPath", "/identityprovider");
		web.addServlet(new ServletHolder(new LoginService()), "/identityprovider/LoginService");
		web.addServlet(new ServletHolder(new STSLoginService()), "/identityprovider/STSLoginService");
		web.addServlet(new ServletHolder(new GemaltoLoginService()), "/identityprovider/GemaltoLoginService");
		// Mounted where the forwarding test expects the posted response to arrive.
		web.addServlet(new ServletHolder(new PortalReceiver()), "/EllaLin/EllaLin/SAMLReceiverPortalRedirect");
		server.setHandler(web);
		server.start();
		base = "http://localhost:" + connector.getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * A new client for each post. Java's HttpClient follows no redirects by default, so tests see
	 * a 302 and its Location header as the servlet sent them.
	 */
	private static HttpResponse<String> post(String path, String form) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Form values must be percent-encoded, because Base64 text can contain '+', '/' and '='.
	 */
	private static String enc(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	@Test
	void gemaltoResponseIsForwardedToThePortal() throws Exception {
		HttpResponse<String> rsp = post("/identityprovider/GemaltoLoginService", "SAMLResponse=" + enc("PHNhbWw+") + "&language=de");

		// The 200 answer carries the receiver's body; since the client follows no redirect, the
		// servlet must have passed the post on itself.
		assertEquals(200, rsp.statusCode());
		// Receiving both parameters unchanged, in their encoded form, shows the body was passed
		// through as posted.
		assertEquals("received SAMLResponse=" + enc("PHNhbWw+") + "&language=de", rsp.body().trim());
	}

	@Test
	void stsLoginPageNamesItsSecurityTokenService() throws Exception {
		HttpResponse<String> rsp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/identityprovider/STSLoginService")).build(),
				HttpResponse.BodyHandlers.ofString());

		assertEquals(200, rsp.statusCode());
		// A plain GET must return the log-in page, which names its token service URL and has a
		// password field.
		assertTrue(rsp.body().contains("Security token service: http://localhost:8097/sts") && rsp.body().contains("name=\"password\""), rsp.body());
	}

	@Test
	void samlRequestIsSentToTheLoginPageWithItsParameters() throws Exception {
		String authnRequest = "<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\""
				+ " ID=\"req-1\" Version=\"2.0\" IssueInstant=\"2025-01-01T12:00:00Z\" ProviderName=\"EllaLin\""
				+ " AssertionConsumerServiceURL=\"http://localhost/EllaLin/SAMLReceiver\"><samlp:Extensions>"
				+ "<saml:Attribute Name=\"urn:oasis:names:tc:xspa:1.0:subject:purposeofuse\"><saml:AttributeValue xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"xs:string\">EMERGENCY</saml:AttributeValue></saml:Attribute>"
				+ "</samlp:Extensions></samlp:AuthnRequest>";
		// The request XML is Base64-encoded here and percent-encoded again by enc when posted.
		String samlRequest = Base64.getEncoder().encodeToString(authnRequest.getBytes(StandardCharsets.UTF_8));

		HttpResponse<String> rsp = post("/identityprovider/LoginService", "SAMLRequest=" + enc(samlRequest) + "&language=de&theme=custom");

		assertEquals(302, rsp.statusCode());
		// Decoded, so the expected query can be written with plain URLs.
		String location = URLDecoder.decode(rsp.headers().firstValue("Location").get(), StandardCharsets.UTF_8);
		// Traced: receiver comes from AssertionConsumerServiceURL, id from ID (req-1), provider
		// from ProviderName, and purpose from the purposeofuse attribute value (EMERGENCY). The
		// language and theme parameters follow, and they appear twice in the expected query.
		assertTrue(location.endsWith("/identityprovider/IdentityProvider.html?receiver=http://localhost/EllaLin/SAMLReceiver&id=req-1"
				+ "&provider=EllaLin&purpose=EMERGENCY&language=de&theme=custom&language=de&theme=custom"), location);
		// a log-in without role and organisation is sent to the login page too, without its password
		rsp = post("/identityprovider/LoginService", "SAMLRequest=" + enc(samlRequest) + "&uid=JaneDoe&password=jane-secret");
		assertEquals(302, rsp.statusCode());
		// The redirect to the login page must not carry the posted password in its URL.
		assertFalse(rsp.headers().firstValue("Location").get().contains("jane-secret"), rsp.headers().firstValue("Location").get());
		// neither a SAML request nor credentials; a SAML request without ID
		assertEquals(500, post("/identityprovider/LoginService", "language=de").statusCode());
		// The same request with its ID attribute removed must also get 500.
		String noId = Base64.getEncoder().encodeToString(authnRequest.replace(" ID=\"req-1\"", "").getBytes(StandardCharsets.UTF_8));
		assertEquals(500, post("/identityprovider/LoginService", "SAMLRequest=" + enc(noId)).statusCode());
	}

	@Test
	void userPasswordLoginRefusedByTheAuthenticationPluginSendsTheBrowserNowhere() throws Exception {
		// the authentication plug-in finds no such user in the start's directory: no login
		UserLdapTestServer ldap = new UserLdapTestServer();
		try {
			HttpResponse<String> rsp = post("/identityprovider/LoginService", "uid=admin&password=secret&role=Admin&organisation=org1");

			assertEquals(500, rsp.statusCode());
			// A refusal sends no Location header, so the browser is not redirected, and the body
			// carries the plug-in's message.
			assertTrue(rsp.headers().firstValue("Location").isEmpty() && rsp.body().contains("the user name or password is wrong"), rsp.body());
		} finally {
			ldap.stop();
		}
	}

	private static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey) throws Exception {
		long now = System.currentTimeMillis();
		// Serial number is the current time in milliseconds. The certificate is valid from one
		// hour before now to one hour after, so small clock differences do not matter. Passing the
		// subject's own private key as issuerKey makes the certificate self-signed.
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(now),
				new Date(now - 3600_000L), new Date(now + 3600_000L), new X500Name(subject), key).build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}

	/** LoginService's certificate log-in of the AuthnRequest's subject (client certificate of the request); answers the status. */
	private static int certificateLogin(X509Certificate certificate, String subject) throws Exception {
		// The subject-id attribute names the user that the certificate log-in is asked for.
		String authnRequest = "<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\""
				+ " ID=\"req-2\" Version=\"2.0\" IssueInstant=\"2025-01-01T12:00:00Z\" ProviderName=\"EllaLin\""
				+ " AssertionConsumerServiceURL=\"http://localhost/EllaLin/SAMLReceiver\"><samlp:Extensions>"
				+ "<saml:Attribute Name=\"urn:oasis:names:tc:xspa:1.0:subject:subject-id\"><saml:AttributeValue xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"xs:string\">" + subject + "</saml:AttributeValue></saml:Attribute>"
				+ "</samlp:Extensions></samlp:AuthnRequest>";
		// Role and organisation arrive as the certificate log-in's own parameters, not through the
		// log-in form's fields.
		Map<String, String> parameters = Map.of("SAMLRequest", Base64.getEncoder().encodeToString(authnRequest.getBytes(StandardCharsets.UTF_8)),
				"x509Role", "Doctor", "x509Organisation", "1.2.3.4.5.6");
		ServletFakes.Request request = new ServletFakes.Request();
		request.parameters.putAll(parameters);
		// The standard servlet attribute under which a TLS connector hands over the client
		// certificate chain.
		request.attributes.put("jakarta.servlet.request.X509Certificate", new X509Certificate[] { certificate });
		// One session id per subject, with a matching EHR session registered before the call, so
		// the two log-ins do not share a session.
		request.sessionId = "idp-cert-" + subject;
		EhrApplication.getInstance().addEhrSession(new EhrPlainSession(request.sessionId));
		ServletFakes.Response response = new ServletFakes.Response();
		new LoginService().doPost(request.create(), response.create());
		// Any redirect counts as 302, whatever status was also set; otherwise the recorded status
		// is returned.
		return response.redirect != null ? 302 : response.status;
	}

	@Test
	void certificateLoginIsOnlyForTheSubjectOfTheCertificate() throws Exception {
		// the SPIRIT_IDP trust store holds a CA, which issued JaneDoe's certificate
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// One generator makes both the CA's key pair and the user's key pair.
		generator.initialize(2048);
		KeyPair caKeys = generator.generateKeyPair();
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		// Loading with null initialises an empty store; setCertificateEntry needs that first.
		trusted.load(null, null);
		// Subject and issuer are both CN=Test CA, signed with the CA's own key: a self-signed
		// root.
		trusted.setCertificateEntry("ca", certificate("CN=Test CA", caKeys.getPublic(), "CN=Test CA", caKeys.getPrivate()));
		Path store = Files.createTempFile("idp-trust", ".p12");
		try (OutputStream out = Files.newOutputStream(store)) {
			trusted.store(out, "changeit".toCharArray());
		}
		// Issued and signed by the CA, with the user's id in the subject's UID part.
		X509Certificate jane = certificate("UID=JaneDoe,CN=Jane Doe", generator.generateKeyPair().getPublic(), "CN=Test CA", caKeys.getPrivate());
		Properties settings = new Properties();
		settings.setProperty("SPIRIT_IDP.truststore", store.toString());
		settings.setProperty("SPIRIT_IDP.truststorePassword", "changeit");
		// The constructor taking Properties is private, and the singleton lives in the static
		// field "instance"; both are reached by reflection.
		Constructor<ClientXUAConfiguration> configuration = ClientXUAConfiguration.class.getDeclaredConstructor(Properties.class);
		configuration.setAccessible(true);
		Field instance = ClientXUAConfiguration.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Saved, so the finally block can put the shipped configuration back for other tests.
		Object shipped = instance.get(null);
		instance.set(null, configuration.newInstance(settings));
		try {
			// JaneDoe's log-in goes on to the authentication plug-in, which refuses certificate log-ins: the login page
			assertEquals(302, certificateLogin(jane, "JaneDoe"));
			// her certificate logs no other user in
			assertEquals(401, certificateLogin(jane, "MaxMuster"));
		} finally {
			instance.set(null, shipped);
		}
	}

	@Test
	void samlCreatorIssuesASignedResponseForTheAuthnRequest() throws Exception {
		// the session logged in as JaneDoe, Doctor (as the log-in form's LoginService does)
		SpiritUserClientDto jane = new SpiritUserClientDto();
		jane.setUid(new String[] { "JaneDoe" });
		jane.setLoginRole("Doctor");
		EhrPlainSession session = new EhrPlainSession("idp-s1");
		session.setUsr(new SamlAssertionUserImpl(jane));
		EhrApplication.getInstance().addEhrSession(session);
		// This session proxy answers only getId with the session's id; every other call answers
		// null.
		HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpSession.class },
				(p, m, a) -> "getId".equals(m.getName()) ? "idp-s1" : null);
		// Matches every getSession overload by name, so getSession() and getSession(boolean) both
		// return the proxy session.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> "getSession".equals(m.getName()) ? httpSession : null);
		SAMLCreatorServiceImpl service = new SAMLCreatorServiceImpl() {
			private static final long serialVersionUID = 1L;
			{
				// GWT's RemoteServiceServlet keeps the current request in this thread-local;
				// setting it here lets the service find the proxy request without a container.
				perThreadRequest = new ThreadLocal<>();
				perThreadRequest.set(request);
			}
		};
		String home = System.getProperty("user.home");
		// Points the home directory at an empty temp folder during init, and restores it in
		// finally.
		System.setProperty("user.home", Files.createTempDirectory("idp").toString());
		try {
			service.init(ServletFakes.config(Map.of(), Map.of(), Map.of()));
		} finally {
			System.setProperty("user.home", home);
		}

		String xml;
		// Running while createSAML runs; the assertion later checked carries the e-mail from the
		// user's LDAP entry.
		UserLdapTestServer ldap = new UserLdapTestServer();
		try {
			// no assertion for another user or another role than the session's log-in
			assertEquals("No login of MaxMuster as Doctor", assertThrows(Exception.class, () -> service.createSAML("req-1", "http://localhost/EllaLin/SAMLReceiver",
					"MaxMuster", "Muster Max", "Doctor", "Clinic", "1.2.3", "hospital", "Street 1", null)).getMessage());
			assertEquals("No login of JaneDoe as Nurse", assertThrows(Exception.class, () -> service.createSAML("req-1", "http://localhost/EllaLin/SAMLReceiver",
					"JaneDoe", "Doe Jane", "Nurse", "Clinic", "1.2.3", "hospital", "Street 1", null)).getMessage());
			xml = service.createSAML("req-1", "http://localhost/EllaLin/SAMLReceiver", "JaneDoe", "Doe Jane", "Doctor", "Clinic",
					"1.2.3", "hospital", "Street 1", null);
		} finally {
			ldap.stop();
		}

		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		// The service answers Base64. The parser must be namespace-aware because the OpenSAML
		// unmarshallers work by namespaced element names.
		Element elem = f.newDocumentBuilder().parse(new ByteArrayInputStream(Base64.getDecoder().decode(xml))).getDocumentElement();
		Response response = (Response) XMLObjectProviderRegistrySupport.getUnmarshallerFactory().getUnmarshaller(elem).unmarshall(elem);
		assertEquals("req-1", response.getInResponseTo());
		assertEquals("http://localhost/EllaLin/SAMLReceiver", response.getDestination());
		Assertion assertion = response.getAssertions().get(0);
		assertEquals("JaneDoe", assertion.getSubject().getNameID().getValue());
		// The issuer is a fixed value, not the request's URL.
		assertEquals("http://localhost:8080/IdentityProvider", assertion.getIssuer().getValue());
		// the default audience and purpose of use
		assertEquals("http://ihe.connecthaton.XUA/X-ServiceProvider-IHE-Connectathon",
				assertion.getConditions().getAudienceRestrictions().get(0).getAudiences().get(0).getAudienceURI());
		// Purpose of use was passed as null, so the assertion carries the default TREATMENT.
		assertEquals("TREATMENT", assertion.getAttributeStatements().get(0).getAttributes().stream()
				.filter(at -> at.getName().endsWith(":purposeofuse")).map(at -> ((XSString) at.getAttributeValues().get(0)).getValue()).findFirst().get());
		// the e-mail of the user's LDAP entry
		assertEquals("jane@localhost", assertion.getAttributeStatements().get(0).getAttributes().stream()
				.filter(at -> at.getName().equals("urn:oid:0.9.2342.19200300.100.1.3")).map(at -> ((XSString) at.getAttributeValues().get(0)).getValue()).findFirst().get());
		// Throws when the signature does not match the configured issuer certificate, so no
		// assertion is needed after it.
		SignatureValidator.validate(assertion.getSignature(), new BasicX509Credential(ServerXUAConfiguration.getInstance().getIssuer_certificate()));
		// the login's EHR session ends
		assertNull(EhrApplication.getInstance().getEhrSession("idp-s1"));

		// A null authnRequestId must be refused with an exception.
		assertThrows(Exception.class, () -> service.createSAML(null, "http://localhost/r", "u1", "Max", "Doctor", "Clinic", "1.2.3", null, null, null));
	}
}
