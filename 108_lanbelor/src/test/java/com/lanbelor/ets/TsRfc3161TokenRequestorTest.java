/*
 * Runs the RFC 3161 timestamp client against the local TSA of EtsTestPki, whose switches each test
 * changes and reset() restores, since the server and PKI are shared by all tests. It checks that a
 * granted token carries the requested hash and policy and is refused under a foreign trust store
 * or a wrong signing key. It also checks that nonce rejections are retried up to the given count,
 * and which error code each TSA rejection text maps to.
 */
package com.lanbelor.ets;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.ets.tsa.client.ClientAudit;
import com.lanbelor.ets.tsa.client.TsRfc3161TokenRequestor;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoETS;
import com.lanbelor.exception.info.SExceptionInfoTSA;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The RFC 3161 client against the TSA stand-in on 127.0.0.1: a granted token checked against the
 * trust store, the request and its signer certificate, the retry on an already stored nonce, and
 * the TSA's error codes.
 */
class TsRfc3161TokenRequestorTest {

	private static EtsTestPki pki;
	private static WSE tsa;
	private static TrustStoreCfg trust;
	private static TrustStoreCfg foreignTrust;
	private static final AlgorithmIdentifier SHA256 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
	private final STL log = new STLSoap();
	private byte[] hash;

	@BeforeAll
	static void setUp(@TempDir Path dir) throws Exception {
		pki = new EtsTestPki(dir);
		tsa = new WSE();
		tsa.setAttribute("url", pki.startTsa());
		trust = trustStore(dir.resolve("trust.p12"), pki.caCert);
		// A second, independent PKI supplies a CA that the local TSA's certificate does not chain
		// to; its own TSA is never started.
		foreignTrust = trustStore(dir.resolve("foreign.p12"), new EtsTestPki(java.nio.file.Files.createDirectory(dir.resolve("foreign"))).caCert);
	}

	private static TrustStoreCfg trustStore(Path file, java.security.cert.X509Certificate ca) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setCertificateEntry("ca", ca);
		try (OutputStream out = new FileOutputStream(file.toFile())) {
			ks.store(out, EtsTestPki.PWD.toCharArray());
		}
		TrustStoreCfg t = new TrustStoreCfg();
		t.setAttribute("file", file.toString());
		t.setAttribute("pwd", EtsTestPki.PWD);
		return t;
	}

	@AfterAll
	static void tearDown() {
		pki.stopTsa();
	}

	@BeforeEach
	void reset() throws Exception {
		pki.rejectAll = null;
		pki.tokenKey = null;
		pki.nonceRejections.set(0);
		pki.requests.set(0);
		hash = MessageDigest.getInstance("SHA-256").digest("signature value".getBytes());
	}

	private TimeStampToken request(int retries, TrustStoreCfg trustCfg) throws Exception {
		// The first argument is the retry count, and the trust config decides which CA the token's
		// certificate must chain to.
		return new TsRfc3161TokenRequestor(new ClientAudit(null, null, log), log).requestTimestamp(retries, "ets@localhost", SHA256, hash, tsa,
				new ASN1ObjectIdentifier(EtsTestPki.TSA_POLICY), ASN1Boolean.TRUE, trustCfg, log);
	}

	@Test
	void getsATrustedTokenForTheHash() throws Exception {
		TimeStampToken token = request(3, trust);
		assertArrayEquals(hash, token.getTimeStampInfo().getMessageImprintDigest());
		assertEquals(EtsTestPki.TSA_POLICY, token.getTimeStampInfo().getPolicy().getId());
		SException e = assertThrows(SException.class, () -> request(3, foreignTrust));
		assertEquals(SExceptionInfoETS.ETS_CERTVALIDATIONFAILED.getCode(), e.getInfo().getCode());
		// Tokens are now signed with the signer's key while still carrying the TSA certificate,
		// which fails response validation.
		pki.tokenKey = pki.signerKeys.getPrivate();
		e = assertThrows(SException.class, () -> request(3, trust));
		assertEquals(SExceptionInfoTSA.TSA_VALIDATE_TSA_RESPONSE_FAILED.getCode(), e.getInfo().getCode());
	}

	@Test
	void asksAgainWithANewNonceWhileTheTsaHasItStored() throws Exception {
		// Two nonce rejections then a grant: with three retries, three requests reach the TSA in
		// all.
		pki.nonceRejections.set(2);
		assertNotNull(request(3, trust));
		assertEquals(3, pki.requests.get());

		// Five rejections outlast two retries, giving the error code for a recreated request still
		// rejected as already stored.
		pki.nonceRejections.set(5);
		SException e = assertThrows(SException.class, () -> request(2, trust));
		assertEquals(SExceptionInfoTSA.TSA_VALIDATION_OF_RECREATED_ALREADYSTORED_FAILED.getCode(), e.getInfo().getCode());
	}

	@Test
	void mapsTheTsaErrorText() {
		// The "[tsa:1]" prefix selects TSA_BADALG, while the following text without such a prefix
		// maps to TSA_TIMESTAMPCREATIONFAILED.
		pki.rejectAll = "[tsa:1] algorithm not accepted";
		assertEquals(SExceptionInfoTSA.TSA_BADALG.getCode(), assertThrows(SException.class, () -> request(3, trust)).getInfo().getCode());
		pki.rejectAll = "request not accepted";
		assertEquals(SExceptionInfoTSA.TSA_TIMESTAMPCREATIONFAILED.getCode(), assertThrows(SException.class, () -> request(3, trust)).getInfo().getCode());
	}
}
