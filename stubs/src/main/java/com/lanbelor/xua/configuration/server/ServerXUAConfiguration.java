/*
 * Stand-in for the XUA server (token issuer) configuration of the host server, which is not part of this
 * project: the issuer's URI and default audience from the class path resource xua/XUA.properties (server.issue_uri,
 * server.def_audience); the issuer's signing key is a test key pair with a self-signed certificate, made when the
 * JVM first asks for the configuration (no stored key).
 */
package com.lanbelor.xua.configuration.server;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class ServerXUAConfiguration {

	private static ServerXUAConfiguration instance = null;

	private final String issue_uri;
	private final String def_audience;
	private final PrivateKey issuer_signing_key;
	private final X509Certificate issuer_certificate;

	public static synchronized ServerXUAConfiguration getInstance() {
		if (instance == null) {
			try {
				instance = new ServerXUAConfiguration();
			} catch (Exception e) {
				throw new IllegalStateException("unable to make the issuer's key", e);
			}
		}
		return instance;
	}

	private ServerXUAConfiguration() throws Exception {
		Properties properties = new Properties();
		try (java.io.InputStream in = getClass().getClassLoader().getResourceAsStream("xua/XUA.properties")) {
			if (in != null)
				properties.load(in);
		}
		issue_uri = properties.getProperty("server.issue_uri");
		def_audience = properties.getProperty("server.def_audience");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=" + (issue_uri == null ? "issuer" : issue_uri.replaceAll("[,=+<>#;\"\\\\]", "_")));
		Date now = new Date();
		issuer_certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.valueOf(now.getTime()), now, new Date(now.getTime() + 365L * 24 * 3600 * 1000), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		issuer_signing_key = keys.getPrivate();
	}

	public String getIssue_uri() {
		return issue_uri;
	}

	public String getDef_audience() {
		return def_audience;
	}

	public X509Certificate getIssuer_certificate() {
		return issuer_certificate;
	}

	public PrivateKey getIssuer_signing_key() {
		return issuer_signing_key;
	}
}
