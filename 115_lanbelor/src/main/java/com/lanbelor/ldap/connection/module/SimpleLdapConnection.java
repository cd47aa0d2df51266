/*
 * Opens an LDAP context with simple bind when principal and credentials are both present, and
 * anonymously otherwise. It starts from the base environment, adds the binary attribute list and
 * passes the caller's controls as connection request controls. A failed bind throws
 * NamingException before any state changes.
 */
package com.lanbelor.ldap.connection.module;

import com.lanbelor.ldap.connection.config.LdapConfiguration;

import java.io.IOException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class SimpleLdapConnection extends LdapConnection
{
	private static final long serialVersionUID = 8161599778674318565L;
	
	public SimpleLdapConnection(LdapConfiguration ldap_configuration) 
	{
		super(ldap_configuration);
	}
	
	@Override
	public LdapContext connect(Control[] controls) throws NamingException, IOException 
	{
		Hashtable<String, String> env = getBasicEnviroment();

		if (isAuthorized())
		{
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, getLdapConfiguration().getPrincipal());
			env.put(Context.SECURITY_CREDENTIALS, getLdapConfiguration().getCredentials());
		}
		else
			env.put(Context.SECURITY_AUTHENTICATION, "none");

		if(getLdapConfiguration().isSSL())
		{
			env.put(Context.PROVIDER_URL, "ldaps://" + getLdapConfiguration().getHost() + ":" + getLdapConfiguration().getPort());
			env.put(Context.SECURITY_PROTOCOL, "ssl");
		}
		
		// If the constructor throws, is_connected and dctx keep their previous values.
		dctx = new InitialLdapContext(setBinaryFields(env), controls);
		is_connected = true;
		return dctx;
	}
}
