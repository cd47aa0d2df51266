/*
 * Opens an LDAP context that authenticates with DIGEST-MD5 while running as the JAAS Subject held
 * in the configuration. connect passes this object to Subject.doAsPrivileged, which calls run on
 * the same thread under that subject. run builds the environment, creates the context and stores
 * it in the inherited dctx field. connect then turns a null result into an IOException and marks
 * the connection open.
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

public class DigestMD5LdapConnection extends LdapConnection implements PrivilegedAction<LdapContext>
{
	private static final long serialVersionUID = 5014933596229973833L;
	
	public DigestMD5LdapConnection(LdapConfiguration ldap_configuration)
	{
		super(ldap_configuration);
	}
	
	public LdapContext connect(Control[] controls) throws IOException 
	{
		// The null access control context means the action runs with only the Subject's principals
		// added, not the caller's context.
		LdapContext dctx = Subject.doAsPrivileged(getLdapConfiguration().getSubject(), this, null);
		
		// run catches NamingException and only prints it, so a failed bind shows up here as a null
		// context.
		if(dctx == null)
			throw new IOException("Cannot connect to ldap");
		
		is_connected = true;
		return dctx;
	}
	
	public LdapContext run()
	{
		Hashtable<String,String> env = getBasicEnviroment();
		
		if(isAuthorized())
		{
			env.put(Context.SECURITY_AUTHENTICATION, "DIGEST-MD5");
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
		
		try
		{
			dctx = new InitialLdapContext(setBinaryFields(env), null);
		}
		catch (NamingException e)
		{			
			e.printStackTrace();
		}
		
		return dctx;
	}
}
