/*
 * Opens an LDAP context under a JAAS subject so that the GSSAPI bind can use that subject's
 * Kerberos credentials. connect runs run() through Subject.doAsPrivileged. run builds the JNDI
 * environment, creates the context and, when SSL is configured, calls startTLS on it.
 */
package com.lanbelor.ldap.connection.module;

import com.lanbelor.ldap.connection.config.LdapConfiguration;

import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.security.auth.Subject;

import sun.security.krb5.Config;
import sun.security.krb5.KrbException;

/**
 * Ldap connection that authenticates via Kerberos (GSSAPI) inside a JAAS subject.
 */
public class KerberosLdapConnection extends LdapConnection implements
		PrivilegedAction<LdapContext> {

	private static final long serialVersionUID = 5680258759025675192L;

	public KerberosLdapConnection(LdapConfiguration ldap_configuration) {
		super(ldap_configuration);

		try {

			// Loads the Kerberos configuration first; on KrbException the realm property below is
			// not set, yet construction still succeeds.
			Config.getInstance();

			System.setProperty("java.security.krb5.realm", "CORP.EXAMPLE");

		} catch (KrbException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean isAuthorized() {

		// A null or empty principal makes run bind anonymously with "none".
		if (this.getLdapConfiguration().getPrincipal() != null
				&& this.getLdapConfiguration().getPrincipal().length() != 0)
			return true;
		else
			return false;
	}

	@Override
	public LdapContext connect(Control[] controls) throws IOException {

		/**
		 * Trying to perform JAAS in order to execute kerberos/gss-api action
		 * that creates context upon auth success
		 */

		LdapContext dctx = Subject
				.doAsPrivileged(this.getLdapConfiguration().getSubject(), this,
						null);

		// run returns null on any NamingException or IOException, so this check turns those
		// failures into an exception for the caller.
		if (dctx == null)
			throw new IOException("Cannot connect to ldap");

		is_connected = true;

		return dctx;
	}

	@Override
	public LdapContext run() {
		Hashtable<String, String> env = this.getBasicEnviroment();

		/**
		 * Setting authorization
		 */
		if (this.isAuthorized()) {
			env.put(Context.SECURITY_AUTHENTICATION, "GSSAPI"); 
			// The principal doubles as the SASL authorization identity.
			env.put("java.naming.security.sasl.authorizationId", this.getLdapConfiguration().getPrincipal()); 
 
		} else {
			env.put(Context.SECURITY_AUTHENTICATION, "none");
		}

		try {

			dctx = new InitialLdapContext(setBinaryFields(env), null);

			if (this.getLdapConfiguration().isSSL()) {

				env.put(Context.PROVIDER_URL, "ldaps://"
						+ getLdapConfiguration().getHost() + ":"
						+ getLdapConfiguration().getPort());
				startTLS(dctx);
				
			}

			// Sets GSSAPI again on the live context's environment after any TLS upgrade.
			if (this.isAuthorized())
				dctx.addToEnvironment(Context.SECURITY_AUTHENTICATION, "GSSAPI");

		} catch (NamingException e) {
			e.printStackTrace();
			dctx = null;
		} catch (IOException e) {
			e.printStackTrace();
			dctx = null;
		}

		return dctx;
	}
}
