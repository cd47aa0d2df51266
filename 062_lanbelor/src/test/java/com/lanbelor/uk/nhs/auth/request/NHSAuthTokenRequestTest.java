/*
 * Drives NHSAuthTokenRequest.obtainBearerToken against a local token endpoint. start() creates an
 * RSA key pair, writes it as PEM files and starts the endpoint with the public key. Each test then
 * deploys its own XML configuration through cfg() and requests a token under a log made by stl().
 * The endpoint's assertions list collects the client assertions it decoded, so the last test reads
 * both their count and their signed header and claims.
 */
package com.lanbelor.uk.nhs.auth.request;

import static org.junit.jupiter.api.Assertions.*;

import com.auth0.jwt.interfaces.DecodedJWT;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.uk.nhs.auth.COBClassModelNHSAuth;
import com.lanbelor.uk.nhs.auth.configuration.NHSAuthTokenCfgImpl;
import com.lanbelor.uk.nhs.auth.standin.NHSTokenEndpointStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.List;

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
 * public key and answers a token named after the assertion's jti that lives as long as the assertion
 * (stubs' NHSTokenEndpointStandIn).
 * The client's token cache is shared by all calls, so the tests run in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NHSAuthTokenRequestTest {

	/**
	 * The field is static, so the directory is created once for the class and the PEM files and
	 * every deployed configuration file share it for the whole run.
	 */
	@TempDir
	static Path dir;

	private static NHSTokenEndpointStandIn endpoint;
	/**
	 * Used both as the TOKEN_ENDPOINT address written by cfg() and as the audience the signed
	 * assertion must carry.
	 */
	private static String url;
	private static Path publicKey;
	private static Path privateKey;

	@BeforeAll
	static void start() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair keys = gen.generateKeyPair();
		// getEncoded() gives X.509 SubjectPublicKeyInfo DER for the public key and PKCS#8 DER for
		// the private key, which match the PUBLIC KEY and PRIVATE KEY PEM labels.
		publicKey = Files.writeString(dir.resolve("public.pem"), pem("PUBLIC KEY", keys.getPublic().getEncoded()));
		privateKey = Files.writeString(dir.resolve("private.pem"), pem("PRIVATE KEY", keys.getPrivate().getEncoded()));

		// Port 0 is passed, so the real address is read back from url() rather than fixed in the
		// test.
		endpoint = new NHSTokenEndpointStandIn(0, (RSAPublicKey) keys.getPublic());
		url = endpoint.url();
		COBClassModelNHSAuth.init();
	}

	@AfterAll
	static void stop() {
		endpoint.close();
	}

	@Test
	@Order(1)
	void missingKeyFileStopsTheConfiguration() {
		// The key file is checked while the configuration is deployed, before any request is made,
		// and the error names the PRIVATE_KEY setting.
		CodeSystemException e = assertThrows(CodeSystemException.class, () -> cfg("NHSAuthNoKey", "", dir.resolve("missing.pem")));
		assertTrue(e.getMessage().contains("PRIVATE_KEY"), e.getMessage());
	}

	@Test
	@Order(2)
	void rejectedRequestFails() throws Exception {
		// With grant type password the endpoint answers an error, and its error code must appear
		// in the SException message.
		NHSAuthTokenCfgImpl cfg = cfg("NHSAuthGrant", "<CP key=\"GRANT_TYPE\" value=\"password\"/>", privateKey);
		SException e = assertThrows(SException.class, () -> NHSAuthTokenRequest.obtainBearerToken(cfg, stl("ctx-rejected")));
		assertTrue(e.getMessage().contains("unsupported_grant_type"), e.getMessage());
	}

	@Test
	@Order(3)
	void tokenLivingUnderAMinuteIsFetchedEachTime() throws Exception {
		// An EXPIRTATION_TIME of 30 seconds is too short for the cache, so the second context gets
		// its own token, token-ctx-s2, instead of token-ctx-s1.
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
		// Earlier tests already posted assertions to the same endpoint, so only the growth from
		// this count is checked.
		int before = endpoint.assertions.size();
		assertEquals("token-ctx-1", NHSAuthTokenRequest.obtainBearerToken(cfg, stl("ctx-1")));
		// A different context still gets token-ctx-1: the cached token is reused and only one new
		// assertion is sent.
		assertEquals("token-ctx-1", NHSAuthTokenRequest.obtainBearerToken(cfg, stl("ctx-2")));
		assertEquals(before + 1, endpoint.assertions.size());

		DecodedJWT jwt = endpoint.assertions.get(before);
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
		// extra is inserted verbatim as one more child element, and name serves as both the file
		// name and the configuration key.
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
		// The MIME encoder breaks the Base64 at 64 characters with bare newlines but ends without
		// one, hence the newline added before the END line.
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der) + "\n-----END " + type + "-----\n";
	}
}
