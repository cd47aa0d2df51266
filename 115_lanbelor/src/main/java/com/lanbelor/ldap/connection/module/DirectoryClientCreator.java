/*
 * Builds an LDAP context from a Directory's URL, principal and credentials using simple
 * authentication. The request controls are passed straight to the new context, and any
 * NamingException from the bind reaches the caller. Each call opens a new context, and nothing is
 * cached.
 */
package com.lanbelor.ldap.connection.module;

import com.lanbelor.susi.core.directory.Directory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class DirectoryClientCreator 
{	
	private static final long serialVersionUID = 8161599778674318565L;

	public LdapContext getDirectoryClient(Directory directory, Control[] controls) throws Exception
	{			
		Hashtable<String,String> ldapEnvironment = new Hashtable<String,String>();
		ldapEnvironment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		// A directory with no referral setting gets "ignore", so referrals are not chased unless
		// the directory asks for it.
		String referral = directory.getReferral() == null ? "ignore" : directory.getReferral();
		ldapEnvironment.put(Context.REFERRAL, referral);
		ldapEnvironment.put(Context.PROVIDER_URL, directory.getURL());
		ldapEnvironment.put(Context.SECURITY_AUTHENTICATION, "simple");
		ldapEnvironment.put(Context.SECURITY_CREDENTIALS, directory.getCredentials());
		ldapEnvironment.put(Context.SECURITY_PRINCIPAL, directory.getPrincipal());

		if(directory.getURL().startsWith("ldaps"))
		{
			ldapEnvironment.put(Context.SECURITY_PROTOCOL, "ssl");
		}
		
		return new InitialLdapContext(ldapEnvironment, controls);
	}
}
