/*
 * Creates a throwaway PKI in a directory and an RFC 3161 timestamp server on a free local port.
 * The constructor issues CA, signer and TSA certificates from freshly generated RSA keys, stores
 * the signer with its chain in a PKCS12 file, and writes two CRLs, one of which revokes the
 * signer. startTsa serves requests on /tsa. The volatile and atomic fields let tests switch
 * between granting, rejecting every request, rejecting a set number with a nonce error, or signing
 * tokens with another key, and the server thread reads them per request.
 */
package com.lanbelor.ets;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * Test PKI made at run time: a CA, a signer (in a PKCS12 key store), a TSA certificate and the CA's
 * CRL, plus an RFC 3161 TSA stand-in on 127.0.0.1 (JDK HttpServer, BouncyCastle response generator).
 */
final class EtsTestPki {

	static final String PWD = "pwd";
	static final String ALIAS = "signer";
	static final String TSA_POLICY = "1.2.3.4.5";

	/**
	 * Key pairs are field initializers, so they exist before the constructor signs certificates
	 * with them.
	 */
	final KeyPair caKeys = keys();
	final X509Certificate caCert;
	final KeyPair signerKeys = keys();
	final X509Certificate signerCert;
	final KeyPair tsaKeys = keys();
	final X509Certificate tsaCert;
	final Path keyStore;
	final Path crl;
	final Path revokingCrl;

	private HttpServer tsa;
	/** Requests the TSA answers with "[tsa:6]" (nonce already stored) before granting. */
	final AtomicInteger nonceRejections = new AtomicInteger();
	/** Status text of a rejection of every request, null to grant. */
	volatile String rejectAll = null;
	/** Key that signs the tokens in place of the TSA's own, null for the TSA's. */
	volatile PrivateKey tokenKey = null;
	/**
	 * Counts every request that reaches the handler, rejected ones included.
	 */
	final AtomicInteger requests = new AtomicInteger();

	EtsTestPki(Path dir) throws Exception {
		long now = System.currentTimeMillis();
		X500Name ca = new X500Name("CN=ETS Test CA");
		caCert = cert(ca, caKeys.getPublic(), ca, caKeys.getPrivate(), 1, now, true, null);
		signerCert = cert(new X500Name("CN=ETS Test Signer"), signerKeys.getPublic(), ca, caKeys.getPrivate(), 2, now, false, null);
		// Serial numbers 1 to 3 are distinct, and the TSA certificate carries the time-stamping
		// key purpose as a critical extension, as RFC 3161 requires of a TSA.
		tsaCert = cert(new X500Name("CN=ETS Test TSA"), tsaKeys.getPublic(), ca, caKeys.getPrivate(), 3, now, false, KeyPurposeId.id_kp_timeStamping);

		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry(ALIAS, signerKeys.getPrivate(), PWD.toCharArray(), new Certificate[] { signerCert, caCert });
		keyStore = dir.resolve("signer.p12");
		try (OutputStream out = new FileOutputStream(keyStore.toFile())) {
			ks.store(out, PWD.toCharArray());
		}
		crl = Files.write(dir.resolve("ca.crl"), crl(now, null));
		// Same CA and times as the clean CRL, but listing the signer's serial number, for
		// revocation tests.
		revokingCrl = Files.write(dir.resolve("revoking.crl"), crl(now, signerCert.getSerialNumber()));
	}

	private static KeyPair keys() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static X509Certificate cert(X500Name subject, PublicKey key, X500Name issuer, PrivateKey issuerKey, long serial, long now, boolean ca,
			KeyPurposeId eku) throws Exception {
		// Valid from one hour before to 24 hours after construction, which covers a test run and
		// small clock differences.
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(serial), new Date(now - 3600_000L),
				new Date(now + 24 * 3600_000L), subject, key);
		// Path length 0: the CA may sign end-entity certificates only, which is all this PKI
		// issues.
		if (ca) b.addExtension(Extension.basicConstraints, true, new BasicConstraints(0));
		if (eku != null) b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(eku));
		ContentSigner s = new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey);
		return new JcaX509CertificateConverter().getCertificate(b.build(s));
	}

	private byte[] crl(long now, BigInteger revoked) throws Exception {
		// The issuer name must equal the CA certificate's subject for the CRL to apply to
		// certificates it issued.
		X509v2CRLBuilder b = new X509v2CRLBuilder(new X500Name("CN=ETS Test CA"), new Date(now - 60_000L));
		b.setNextUpdate(new Date(now + 24 * 3600_000L));
		// The revocation is dated 30 seconds ago, after the thisUpdate of one minute ago, so it is
		// already in effect when checked.
		if (revoked != null) b.addCRLEntry(revoked, new Date(now - 30_000L), CRLReason.keyCompromise);
		return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())).getEncoded();
	}

	/**
	 * Starts the TSA stand-in; answers its URL.
	 */
	String startTsa() throws Exception {
		// rspGen signs with the TSA key; a set tokenKey makes each granted request build a
		// responder with that key instead, whose tokens still carry the TSA certificate, so
		// signature and certificate disagree.
		TimeStampResponseGenerator rspGen = responder(tsaKeys.getPrivate());
		// Token serials start at 101, because the counter is incremented before use.
		AtomicInteger serial = new AtomicInteger(100);
		// Port 0 lets the system choose a free port; startTsa reads it back to build the URL.
		tsa = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tsa.createContext("/tsa", ex -> {
			try (InputStream in = ex.getRequestBody()) {
				requests.incrementAndGet();
				TimeStampRequest rq = new TimeStampRequest(in.readAllBytes());
				byte[] rsp;
				// rejectAll takes precedence over nonce rejections, which take precedence over
				// granting. getAndUpdate answers the old count and lowers it, never below zero:
				// with 2 set, the first two requests are rejected and the third is granted.
				if (rejectAll != null)
					rsp = rspGen.generateRejectedResponse(new org.bouncycastle.tsp.TSPValidationException(rejectAll, PKIFailureInfo.badRequest)).getEncoded();
				else if (nonceRejections.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0)
					rsp = rspGen.generateRejectedResponse(new org.bouncycastle.tsp.TSPValidationException("[tsa:6] nonce already stored", PKIFailureInfo.badRequest)).getEncoded();
				else
					rsp = (tokenKey != null ? responder(tokenKey) : rspGen).generate(rq, BigInteger.valueOf(serial.incrementAndGet()), new Date()).getEncoded();
				ex.getResponseHeaders().add("Content-Type", "application/timestamp-reply");
				ex.sendResponseHeaders(200, rsp.length);
				ex.getResponseBody().write(rsp);
			} catch (Exception e) {
				// A request that cannot be parsed or answered gets status 500 with no body.
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		});
		tsa.start();
		return "http://127.0.0.1:" + tsa.getAddress().getPort() + "/tsa";
	}

	/**
	 * Response generator whose tokens carry the TSA's certificates and are signed with the key.
	 */
	private TimeStampResponseGenerator responder(PrivateKey key) throws Exception {
		// The SHA-1 digest calculator serves the token's signing-certificate identifier, and every
		// token names TSA_POLICY as its policy.
		TimeStampTokenGenerator tokenGen = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", key, tsaCert),
				new JcaDigestCalculatorProviderBuilder().build().get(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.idSHA1)),
				new ASN1ObjectIdentifier(TSA_POLICY));
		tokenGen.addCertificates(new JcaCertStore(Arrays.asList(tsaCert, caCert)));
		// TSPAlgorithms.ALLOWED limits which message imprint algorithms the generator accepts.
		return new TimeStampResponseGenerator(tokenGen, TSPAlgorithms.ALLOWED);
	}

	void stopTsa() {
		// Stops at once, and does nothing if startTsa never ran.
		if (tsa != null) tsa.stop(0);
	}

	List<X509Certificate> chain() {
		// Fresh mutable list, signer first, then CA.
		return new ArrayList<X509Certificate>(Arrays.asList(signerCert, caCert));
	}
}
