package com.lanbelor.uk.nhs.auth.request;

import static org.junit.jupiter.api.Assertions.*;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.uk.nhs.auth.COBClassModelNHSAuth;
import com.lanbelor.uk.nhs.auth.configuration.NHSAuthTokenCfgImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads NHSAuthToken configurations as the susi host reads its configuration, and gets tokens from a
 * stand-in NHS token endpoint on localhost. The stand-in checks the client assertion against the
 * public key and answers a token named after the assertion's jti that lives as long as the assertion.
 * The client's token cache is shared by all calls, so the tests run in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NHSAuthTokenRequestTest {

	@TempDir
	static Path dir;

	private static HttpServer endpoint;
	private static String url;
	private static Path publicKey;
	private static Path privateKey;
	private static RSAPublicKey rsaPublic;
	private static final List<DecodedJWT> assertions = new ArrayList<DecodedJWT>();

	@BeforeAll
	static void start() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair keys = gen.generateKeyPair();
		rsaPublic = (RSAPublicKey) keys.getPublic();
		publicKey = Files.writeString(dir.resolve("public.pem"), pem("PUBLIC KEY", keys.getPublic().getEncoded()));
		privateKey = Files.writeString(dir.resolve("private.pem"), pem("PRIVATE KEY", keys.getPrivate().getEncoded()));

		endpoint = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		endpoint.createContext("/oauth2/token", NHSAuthTokenRequestTest::token);
		endpoint.start();
		url = "http://localhost:" + endpoint.getAddress().getPort() + "/oauth2/token";
		COBClassModelNHSAuth.init();
	}

	@AfterAll
	static void stop() {
		endpoint.stop(0);
	}

	@Test
	@Order(1)
	void missingKeyFileStopsTheConfiguration() {
		CodeSystemException e = assertThrows(CodeSystemException.class, () -> cfg("NHSAuthNoKey", "", dir.resolve("missing.pem")));
		assertTrue(e.getMessage().contains("PRIVATE_KEY"), e.getMessage());
	}

	@Test
	@Order(2)
	void rejectedRequestFails() throws Exception {
		NHSAuthTokenCfgImpl cfg = cfg("NHSAuthGrant", "<CP key=\"GRANT_TYPE\" value=\"password\"/>", privateKey);
		SException e = assertThrows(SException.class, () -> NHSAuthTokenRequest.obtainBearerToken(cfg, stl("ctx-rejected")));
		assertTrue(e.getMessage().contains("unsupported_grant_type"), e.getMessage());
	}

	@Test
	@Order(3)
	void tokenLivingUnderAMinuteIsFetchedEachTime() throws Exception {
		NHSAuthTokenCfgImpl cfg = cfg("NHSAuthShort", "<CP key=\"EXPIRTATION_TIME\" value=\"30\"/>", privateKey);
		assertEquals("token-ctx-s1", NHSAuthTokenRequest.obtainBearerToken(cfg, stl("ctx-s1")));
		assertEquals("token-ctx-s2", NHSAuthTokenRequest.obtainBearerToken(cfg, stl("ctx-s2")));
	}

	@Test
	@Order(4)
	void signedAssertionGetsTokenThatIsReused() throws Exception {
		NHSAuthTokenCfgImpl cfg = cfg("NHSAuthDefault", "", privateKey);
		assertEquals("client_credentials", cfg.getGrantType());
		assertEquals(299, cfg.getExpirationTime());
		int before = assertions.size();
		assertEquals("token-ctx-1", NHSAuthTokenRequest.obtainBearerToken(cfg, stl("ctx-1")));
		assertEquals("token-ctx-1", NHSAuthTokenRequest.obtainBearerToken(cfg, stl("ctx-2")));
		assertEquals(before + 1, assertions.size());

		DecodedJWT jwt = assertions.get(before);
		assertEquals("RS512", jwt.getAlgorithm());
		assertEquals("JWT", jwt.getType());
		assertEquals("test-kid-1", jwt.getKeyId());
		assertEquals("test-api-key", jwt.getIssuer());
		assertEquals("test-api-key", jwt.getSubject());
		assertEquals(List.of(url), jwt.getAudience());
	}

	/**
	 * Writes a susi configuration with one NHSAuthToken resource, reads it as the host does and answers
	 * the resource.
	 */
	private static NHSAuthTokenCfgImpl cfg(String name, String extra, Path privKey) throws Exception {
		Path file = Files.writeString(dir.resolve(name + ".xml"), "<SusiCfg key=\"" + name + "\">\n"
				+ "\t<NHSAuthToken key=\"NHSAuthToken\">\n"
				+ "\t\t<WSE key=\"TOKEN_ENDPOINT\" url=\"" + url + "\"/>\n"
				+ "\t\t<CP key=\"PUBLIC_KEY\" value=\"" + publicKey + "\"/>\n"
				+ "\t\t<CP key=\"PRIVATE_KEY\" value=\"" + privKey + "\"/>\n"
				+ "\t\t<CP key=\"API_KEY\" value=\"test-api-key\"/>\n"
				+ "\t\t<CP key=\"JWT_HEADER_KID\" value=\"test-kid-1\"/>\n"
				+ "\t\t" + extra + "\n"
				+ "\t</NHSAuthToken>\n"
				+ "</SusiCfg>\n");
		CSAccess.deploy(name, file.toFile(), null);
		return (NHSAuthTokenCfgImpl) SUSICfgAccess.accessResource(name, "NHSAuthToken");
	}

	private static STLSoap stl(String contextID) {
		STLSoap stl = new STLSoap();
		stl.contextID(contextID);
		return stl;
	}

	private static String pem(String type, byte[] der) {
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der) + "\n-----END " + type + "-----\n";
	}

	/**
	 * The stand-in token endpoint: a client-credentials request with a client assertion signed by the
	 * key pair and meant for this endpoint gets the token "token-&lt;jti&gt;", valid until the
	 * assertion expires; anything else an OAuth error.
	 */
	private static void token(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String rsp;
		int status = 400;
		if (!"client_credentials".equals(form.get("grant_type"))) rsp = "{\"error\":\"unsupported_grant_type\"}";
		else if (!"urn:ietf:params:oauth:client-assertion-type:jwt-bearer".equals(form.get("client_assertion_type"))) rsp = "{\"error\":\"invalid_request\"}";
		else {
			try {
				DecodedJWT jwt = JWT.require(Algorithm.RSA512(rsaPublic, null)).withAudience(url).build().verify(form.get("client_assertion"));
				if (jwt.getKeyId() == null || !jwt.getIssuer().equals(jwt.getSubject())) throw new JWTVerificationException("kid, iss or sub");
				assertions.add(jwt);
				long expiresIn = jwt.getExpiresAtAsInstant().getEpochSecond() - System.currentTimeMillis() / 1000;
				rsp = "{\"access_token\":\"token-" + jwt.getId() + "\",\"expires_in\":\"" + expiresIn + "\",\"token_type\":\"Bearer\"}";
				status = 200;
			} catch (JWTVerificationException e) {
				rsp = "{\"error\":\"invalid_client\",\"error_description\":\"" + e.getMessage().replace("\"", "'") + "\"}";
			}
		}
		byte[] body = rsp.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
