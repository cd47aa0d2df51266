/*
 * These tests drive the log-in plug-in of fresh EHR sessions against a local STS and a local SAML
 * artifact service, both started once for the whole class. They cover identity assertions issued
 * for a user name and password, the log-in with them and with a tampered copy, JWT verification
 * with a configured secret, the WS-Trust exchange for an HCP assertion, artifact extraction from a
 * portal link, the wrapping of an assertion in an authentication response, and certificate log-in
 * through the parameter handler. Each test takes new sessions from session(), so a user left by
 * one log-in never meets another check. An assertion is always issued through the plug-in of the
 * session that later logs in with it.
 */
package com.lanbelor.ehr.base.plugin.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.auth0.jwt.algorithms.Algorithm;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;
import com.lanbelor.ehr.base.plugin.login.data.ArtifacteIdExtractionRequest;
import com.lanbelor.ehr.base.plugin.login.data.ArtifacteIdExtractionResponse;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationResponseCreationRequest;
import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.plugin.login.data.JWTAssertionRequest;
import com.lanbelor.ehr.base.plugin.login.data.JWTAssertionRequest.JWTEncryptType;
import com.lanbelor.ehr.base.plugin.login.data.STSClaim;
import com.lanbelor.ehr.base.plugin.login.data.STSRequest;
import com.lanbelor.ehr.base.plugin.login.data.SpiritWSTrustLoginRequest;
import com.lanbelor.ehr.base.plugin.login.data.WSTrustElgaHcpRequest;
import com.lanbelor.ehr.base.plugin.login.servlet.ParameterEBPLogin;
import com.lanbelor.ehr.base.plugin.user.UserLdapTestServer;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.gwt.ServletFakes;
import com.lanbelor.saml.standin.SamlArtifactIssuerStandIn;
import com.lanbelor.sts.standin.STSStandIn;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.soap.STLSoapSysOut;

import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 095's log-in plug-in as cs/EhrBase.xml configures it, with the STS stand-in (localhost:8097) and the SAML artifact
 * stand-in (localhost:8138): identity assertions of the STS for a user name and password, the log-in with them, the
 * WS-Trust exchange for an HCP assertion and the artifact of the health portal's URL; the certificate log-in of the
 * request's user (the susi handler ParameterEBPLogin) with the start's LDAP users.
 */
class SamlAssertionLoginEBPTest {

	/**
	 * Shared by all tests; created in start and closed in stop, so every test talks to the same
	 * listener.
	 */
	private static STSStandIn sts;
	private static SamlArtifactIssuerStandIn artifacts;
	/**
	 * Makes each session id unique across the class: the counter is incremented before use, so the
	 * first call gives "login-1" and the third "login-3".
	 */
	private static int sessions = 0;

	@BeforeAll
	static void start() throws Exception {
		StsKeyStore.ensure();
		// The application is started before the two services; both listen on fixed ports, so two
		// runs of this class on one host would collide.
		EhrBaseTestApp.start();
		sts = new STSStandIn(8097);
		artifacts = new SamlArtifactIssuerStandIn(8138);
	}

	@AfterAll
	static void stop() {
		sts.close();
		artifacts.close();
	}

	/**
	 * Registers the new plain session with the application, so that plug-in access and later
	 * lookups by session id find it.
	 */
	private static EhrSessionBase session() throws Exception {
		EhrSessionBase session = new EhrPlainSession("login-" + (++sessions));
		EhrApplication.getInstance().addEhrSession(session);
		return session;
	}

	/**
	 * Looks the plug-in up by the creator's plug-in name; the cast fails with a ClassCastException
	 * if the configuration binds that name to another access type.
	 */
	private static SamlAssertionLoginEBPAccess plugin(EhrSessionBase session) throws Exception {
		return (SamlAssertionLoginEBPAccess) session.getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME);
	}

	private static STSClaim claim(String name, String type, String value) {
		STSClaim claim = new STSClaim();
		claim.setName(name);
		claim.setDataType(type);
		claim.setValue(value);
		return claim;
	}

	/** The identity assertion (base64) the STS issues for the user. */
	private static String identityAssertion(EhrSessionBase session, String user, String password, String role) throws Exception {
		STSRequest rq = new STSRequest();
		rq.setUsername(user);
		rq.setPassword(password);
		rq.setClaimDialect("urn:lpres:2019:claims");
		// Asks for subject, organization id, organization name and role; the log-in later reports
		// the role as the login role and the organization id as the organisation OID, as the first
		// test asserts.
		rq.setClaims(List.of(claim("requested-subject-id", "string", user), claim("requested-organization-id", "anyURI", "urn:oid:1.2.3.4.1"),
				claim("requested-organization", "string", "Hospital"), claim("requested-role", "string", role)));
		// A refusal by the STS surfaces from this call as an EhrException, which
		// stsRefusesAWrongPassword relies on.
		return plugin(session).requestSTS(rq, null, new STLSoapSysOut()).getBase64Assertion();
	}

	/**
	 * Decodes base64 and reads the bytes as UTF-8, so callers can search assertions and responses
	 * as text.
	 */
	private static String xml(String base64) {
		return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	@Test
	void stsAssertionLogsTheUserInAndATamperedOneIsRefused() throws Exception {
		// Two users with different roles, so neither the user check nor the role check can pass on
		// a constant value.
		for (String[] user : new String[][] { { "JaneDoe", "jane-secret", "Doctor" }, { "MaxMuster", "max-secret", "Nurse" } }) {
			EhrSessionBase session = session();
			String assertion = identityAssertion(session, user[0], user[1], user[2]);

			assertEquals(user[0], plugin(session).loginIdentityAssertion(new IdentityAssertionLoginRequest(assertion), null, new STLSoapSysOut())
					.getUser().getUid()[0]);
			assertEquals(user[2], session.getUsr().getLoginRole());
			assertEquals("urn:oid:1.2.3.4.1", session.getUsr().getLoginOrganisationOID());

			EhrSessionBase other = session();
			// Replaces the role's element text, for example ">Doctor<" becomes ">Admin<", and
			// re-encodes the result; if the role did not appear as whole element text, the string
			// would be unchanged and the expected refusal would not happen.
			String tampered = Base64.getEncoder().encodeToString(xml(assertion).replace(">" + user[2] + "<", ">Admin<").getBytes(StandardCharsets.UTF_8));
			EhrException refused = assertThrows(EhrException.class,
					() -> plugin(other).loginIdentityAssertion(new IdentityAssertionLoginRequest(tampered), null, new STLSoapSysOut()));
			assertEquals("Assertion processing failed!", refused.getMessage());
			// A refused log-in must leave the second session without any user.
			assertNull(other.getUsr());
		}
	}

	@Test
	void stsRefusesAWrongPassword() throws Exception {
		// Uses the other user's password, and the refusal's message must say that the password is
		// wrong.
		EhrException refused = assertThrows(EhrException.class, () -> identityAssertion(session(), "JaneDoe", "max-secret", "Doctor"));
		assertTrue(refused.getMessage().contains("password is wrong"), refused.getMessage());
	}

	@Test
	void jwtOfTheSecretAlgorithmIsVerifiedWithTheConfiguredKey() throws Exception {
		SamlAssertionLoginEBP plugin = (SamlAssertionLoginEBP) plugin(session());
		// The secret is set on the plug-in's configuration and cleared in finally, even when an
		// assertion fails, so it never outlasts this test.
		plugin.getCfg().setAttribute("jwtSecret", "jwt-test-key");
		try {
			String assertion = plugin.requestJWTAssertion(new JWTAssertionRequest(StsKeyStore.jwt(Algorithm.HMAC256("jwt-test-key"), "JaneDoe", "Jane Doe",
					"Doctor"), JWTEncryptType.SECRET, null), null, new STLSoapSysOut()).getAssertionBase64();
			assertTrue(xml(assertion).contains(">JaneDoe</"), xml(assertion));
			// Same claims signed with a different HMAC key: verification against the configured
			// secret must throw.
			assertThrows(EhrException.class, () -> plugin.requestJWTAssertion(new JWTAssertionRequest(StsKeyStore.jwt(Algorithm.HMAC256("other-key"),
					"JaneDoe", "Jane Doe", "Doctor"), JWTEncryptType.SECRET, null), null, new STLSoapSysOut()));
		} finally {
			plugin.getCfg().setAttribute("jwtSecret", null);
		}
	}

	@Test
	void wsTrustLogInAddsTheHcpAssertionOfTheMappedRole() throws Exception {
		// The fourth column is the role code that the role mapping is expected to produce from the
		// third column's role.
		for (String[] user : new String[][] { { "JaneDoe", "jane-secret", "Doctor", "700" }, { "MaxMuster", "max-secret", "Nurse", "701" } }) {
			EhrSessionBase session = session();
			String identity = identityAssertion(session, user[0], user[1], user[2]);

			// The WS-Trust log-in exchanges the identity assertion and stores the issued HCP
			// assertion in the user's assertion container under the key ELGA_HCP, where the next
			// line reads it.
			plugin(session).loginWSTrust(new SpiritWSTrustLoginRequest(new WSTrustElgaHcpRequest(identity)), null, new STLSoapSysOut());

			String hcp = xml(session.getUsr().getSAMLAssertionContainer().assertion("ELGA_HCP").assertionB64());
			// The HCP assertion must carry the user name, the mapped role code and the element
			// text urn:elga:ets.
			assertTrue(hcp.contains(">" + user[0] + "</") && hcp.contains(">" + user[3] + "<") && hcp.contains(">urn:elga:ets<"), hcp);
			assertEquals(user[0], session.getUsr().getUserID());
		}
	}

	@Test
	void artifactOfThePortalUrlGivesPatientAndDocument() throws Exception {
		EhrSessionBase session = session();
		// The session logs in first, so extraction runs for a session that has a user.
		plugin(session).loginIdentityAssertion(new IdentityAssertionLoginRequest(identityAssertion(session, "JaneDoe", "jane-secret", "Doctor")), null,
				new STLSoapSysOut());
		for (String[] document : new String[][] { { "1234010380", "1980-03-01", "1.2.40.0.34.99.1.1" }, { "2345020490", "1990-04-02", "1.2.40.0.34.99.1.2" } }) {
			// Posts the SAML response to the artifact service; the answer body is the portal link
			// carrying the artifact, which the plug-in then resolves back to its attributes.
			String link = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(artifacts.url()))
					.POST(HttpRequest.BodyPublishers.ofString(samlResponse(document))).build(), HttpResponse.BodyHandlers.ofString()).body();

			ArtifacteIdExtractionResponse rsp = plugin(session).artifacteIdExtraction(new ArtifacteIdExtractionRequest(link), null, new STLSoapSysOut());

			// The link is the portal page with the artifact as its SAMLart parameter.
			assertTrue(link.startsWith("http://localhost:8080/HealthPortal.html?SAMLart="), link);
			// Each value comes back from the attribute of its friendly name: the subject as kvnr,
			// then the birth date, then the document unique id.
			assertEquals(document[0], rsp.getKvnr());
			assertEquals(document[1], rsp.getBirthDate());
			assertEquals(document[2], rsp.getDocUniqueId());
		}
	}

	@Test
	void artifactWithAnAttributeWithoutFriendlyNameGivesPatientAndDocument() throws Exception {
		EhrSessionBase session = session();
		plugin(session).loginIdentityAssertion(new IdentityAssertionLoginRequest(identityAssertion(session, "JaneDoe", "jane-secret", "Doctor")), null,
				new STLSoapSysOut());
		String[] document = { "1234010380", "1980-03-01", "1.2.40.0.34.99.1.1" };
		// Puts an attribute that has a Name but no FriendlyName ahead of the named ones, so
		// extraction must get past it and still find all three values.
		String response = samlResponse(document).replace("<saml:AttributeStatement>",
				"<saml:AttributeStatement><saml:Attribute Name=\"urn:x:Purpose\"><saml:AttributeValue>TREAT</saml:AttributeValue></saml:Attribute>");
		String link = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(artifacts.url())).POST(HttpRequest.BodyPublishers.ofString(response)).build(),
				HttpResponse.BodyHandlers.ofString()).body();

		ArtifacteIdExtractionResponse rsp = plugin(session).artifacteIdExtraction(new ArtifacteIdExtractionRequest(link), null, new STLSoapSysOut());

		assertEquals(document[0], rsp.getKvnr());
		assertEquals(document[2], rsp.getDocUniqueId());
	}

	@Test
	void authenticationResponseWrapsAUtf16AndAUtf8Assertion() throws Exception {
		EhrSessionBase session = session();
		// Strips the XML declaration, so that a declaration naming the charset can be put in
		// front; for UTF-16, Java's getBytes also writes a byte order mark, which the parser must
		// honour.
		String assertion = xml(identityAssertion(session, "JaneDoe", "jane-secret", "Doctor")).replaceFirst("^<\\?xml[^>]*>", "");
		for (Charset charset : new Charset[] { StandardCharsets.UTF_16, StandardCharsets.UTF_8 }) {
			AuthenticationResponseCreationRequest rq = new AuthenticationResponseCreationRequest();
			rq.setAssertionBase64(Base64.getEncoder().encodeToString(("<?xml version=\"1.0\" encoding=\"" + charset.name() + "\"?>" + assertion).getBytes(charset)));

			// xml() decodes the response as UTF-8, so this check expects a UTF-8 response whatever
			// the input's charset.
			String response = xml(plugin(session).createAuthenticationResponse(rq, null, new STLSoapSysOut()).getBase64EncodedAuthenticationResponse());

			assertTrue(response.contains("urn:oasis:names:tc:SAML:2.0:status:Success") && response.contains(">JaneDoe</"), response);
		}
	}

	@Test
	void certificateLogInIsOnlyForTheUserTheCertificateNames() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name subject = new X500Name("UID=doctor,CN=Anna Berger");
		// Self-signed certificate, with issuer equal to subject and signed with its own key, valid
		// from one hour (3600000 ms) before now to one hour after; its subject's UID is doctor.
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject, BigInteger.ONE,
				new Date(System.currentTimeMillis() - 3600_000L), new Date(System.currentTimeMillis() + 3600_000L), subject, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		// The LDAP test server holds the users the handler looks up; it is stopped in finally even
		// when an assertion fails.
		UserLdapTestServer ldap = new UserLdapTestServer();
		try {
			EhrSessionBase session = session();
			// The requested uid matches the certificate's UID, so the handler answers 200 and the
			// session gets that user with the requested role.
			assertEquals(200, parameterLogIn(session, certificate, "doctor"));
			assertEquals("doctor", session.getUsr().getUserID());
			assertEquals("Doctor", session.getUsr().getLoginRole());

			// the certificate of another user
			EhrSessionBase other = session();
			// A uid the certificate does not name gives 401, and the session stays without a user.
			assertEquals(401, parameterLogIn(other, certificate, "JaneDoe"));
			assertNull(other.getUsr());
		} finally {
			ldap.stop();
		}
	}

	/** Runs ParameterEBPLogin for the request of the session's user uid (Sample Hospital, Doctor) with the client certificate; answers its status. */
	private static int parameterLogIn(EhrSessionBase session, X509Certificate certificate, String uid) throws Exception {
		ServletFakes.Request request = new ServletFakes.Request();
		request.parameters.putAll(Map.of("uid", uid, "organization", "Sample Hospital", "role", "Doctor"));
		// The client certificate chain goes under the Jakarta servlet attribute name, where a
		// container puts the certificates of a TLS client.
		request.attributes.put("jakarta.servlet.request.X509Certificate", new X509Certificate[] { certificate });
		// The session id ties the handler's log-in to this EHR session.
		request.sessionId = session.getSessionId();
		ServletFakes.Response response = new ServletFakes.Response();
		ParameterEBPLogin login = new ParameterEBPLogin();
		// The handler is initialised with a new susi handler before execute is called.
		login.initHandler(new SusiHandlerImpl());
		HandlerTerminationCondition end = login.execute(new SusiHttpTransactionInstance(new STLSoapSysOut(), new SusiHttpTransactionData(request.create(), response.create())));
		// Ties the termination condition to the status: 200 must continue the transaction, and any
		// other status must stop it.
		assertEquals(response.status == 200 ? HandlerTerminationCondition.CONTINUE : HandlerTerminationCondition.STOP_TRANSACTION, end);
		return response.status;
	}

	/** The SAML response an outside portal posts to the artifact service for a document of a patient. */
	private static String samlResponse(String[] document) {
		List<String> attributes = new ArrayList<String>();
		// Each attribute's Name is urn:x: plus its friendly name with spaces turned into hyphens,
		// so "XSPA Subject" gives urn:x:XSPA-Subject; the FriendlyName is kept as written.
		String[][] named = { { "XSPA Subject", document[0] }, { "Birthdate", document[1] }, { "Document UniqueID", document[2] } };
		for (String[] a : named)
			attributes.add("<saml:Attribute Name=\"urn:x:" + a[0].replace(' ', '-') + "\" FriendlyName=\"" + a[0] + "\"><saml:AttributeValue>" + a[1]
					+ "</saml:AttributeValue></saml:Attribute>");
		// The subject confirmation names the portal page as recipient, the same page that the
		// returned link starts with.
		return "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"r1\""
				+ " Version=\"2.0\" IssueInstant=\"2025-01-01T00:00:00Z\"><saml:Assertion ID=\"a1\" Version=\"2.0\" IssueInstant=\"2025-01-01T00:00:00Z\">"
				+ "<saml:Issuer>http://localhost/portal</saml:Issuer><saml:Subject><saml:SubjectConfirmation Method=\"urn:oasis:names:tc:SAML:2.0:cm:bearer\">"
				+ "<saml:SubjectConfirmationData Recipient=\"http://localhost:8080/HealthPortal.html\"/></saml:SubjectConfirmation></saml:Subject>"
				+ "<saml:AttributeStatement>" + String.join("", attributes) + "</saml:AttributeStatement></saml:Assertion></samlp:Response>";
	}
}
