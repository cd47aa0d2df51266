package com.lanbelor.ehr.base.test;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * The key store of the STS stand-in and the web app's token issuer (target/sts.p12, as ./start makes it), and JWTs
 * signed with its key (as the outside JWT issuer that the log-in trusts).
 */
public final class StsKeyStore {

	public static final String FILE = "target/sts.p12";

	public static synchronized void ensure() throws Exception {
		if (!new File(FILE).isFile()) {
			int rc = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "sts", "-keyalg", "RSA",
					"-dname", "CN=localhost", "-keystore", FILE, "-storetype", "PKCS12", "-storepass", "changeit").inheritIO().start().waitFor();
			if (rc != 0)
				throw new IllegalStateException("keytool failed: " + rc);
		}
	}

	public static Algorithm algorithm() throws Exception {
		ensure();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(FILE)) {
			ks.load(in, "changeit".toCharArray());
		}
		return Algorithm.RSA256((RSAPublicKey) ks.getCertificate("sts").getPublicKey(), (RSAPrivateKey) ks.getKey("sts", "changeit".toCharArray()));
	}

	/** A JWT of the user (subject), signed with the algorithm. */
	public static String jwt(Algorithm algorithm, String user, String name, String role) {
		return jwt(algorithm, user, name, role, "urn:oid:1.2.3.4.1");
	}

	/** A JWT of the user (subject) of the organisation, signed with the algorithm. */
	public static String jwt(Algorithm algorithm, String user, String name, String role, String organisationId) {
		return JWT.create().withSubject(user).withClaim("SubjectID", name).withClaim("SubjectOrganization", "Hospital")
				.withClaim("SubjectOrganizationID", organisationId).withArrayClaim("Subject:Role", new String[] { role, "1.2.3", role })
				.sign(algorithm);
	}

	private StsKeyStore() {
	}
}
