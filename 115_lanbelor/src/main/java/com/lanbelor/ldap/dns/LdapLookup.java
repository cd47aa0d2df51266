/*
 * Looks up the LDAP servers for a DNS domain through the JNDI DNS provider and turns the returned
 * SRV records into LdapConfiguration objects. findLdapServerInDomain returns the raw SRV strings.
 * parseResult splits each string into a port and a host. main runs both steps for one fixed domain
 * and prints some diagnostics to standard output.
 */
package com.lanbelor.ldap.dns;

import com.lanbelor.ldap.connection.config.LdapConfiguration;
import com.lanbelor.ldap.connection.config.LdapConfigurationProperties;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class LdapLookup 
{
	public static void main(String[] args) throws NamingException, SocketException
	{
		LdapLookup ll = new LdapLookup();
		
		System.out.println(new Date(new Long("1165495516188")));
		
		String[] s = ll.findLdapServerInDomain("ihe.net");		
		
		// The parsed configurations are discarded, so this run only shows the lookup output and
		// whether parsing throws.
		ll.parseResult(s);		
	}
	
	public String[] findLdapServerInDomain(String domain) throws NamingException
	{
		// A null or empty domain returns an empty array without any DNS query.
		if(domain == null || domain.length() == 0)
			return new String[]{};
		
		List<String> ldap_servers = new ArrayList<String>();
		
		Hashtable<String, String> env = new Hashtable<String,String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
		// The domain itself goes into the provider URL's server position, so it must resolve to
		// something that answers DNS queries.
		env.put(Context.PROVIDER_URL, "dns://" + domain);
		DirContext ictx = new InitialDirContext(env);
		try
		{
		
		// Prints every environment entry of the DNS context to standard output, for diagnostics
		// only.
		Hashtable<?,?> h = ictx.getEnvironment();

		Enumeration<?> e = h.keys();		

		while(e.hasMoreElements())
		{
			Object o2 = e.nextElement();
			Object v = h.get(o2);
			System.out.println(o2 + " > " + v);
		}		

		// Only SRV records under "_ldap._tcp." plus the domain are requested. Each record value is
		// added as one string.
		Attributes attrs = ictx.getAttributes("_ldap._tcp." + domain, new String[]{"SRV"});
		NamingEnumeration<?> en = attrs.getAll();
		
		while(en.hasMoreElements())
		{			
			Attribute attr = (Attribute)en.nextElement();
			NamingEnumeration<?> e1 = attr.getAll();
			
			while(e1.hasMoreElements())
				ldap_servers.add((String) e1.nextElement());
		}
		
		return ldap_servers.toArray(new String[]{});
		}
		finally
		{
			// Closes the DNS context on both the normal return and an exception.
			ictx.close();
		}
	}

	/**
	 * A null array throws NullPointerException. Each input element fills the output slot with the
	 * same index.
	 */
	public LdapConfiguration[] parseResult(String[] servers)
	{
		LdapConfiguration[] parameter = new LdapConfiguration[servers.length];
		
		for(int i = 0; i < servers.length; i++)
		{
			LdapConfigurationProperties lcp = new LdapConfigurationProperties();
			
			// SRV record: "priority weight port target."
			String fs = servers[i].substring(servers[i].indexOf(" ") + 1);
			// For "0 100 389 ldap.example.org.", the first cut gives "100 389 ldap.example.org."
			// and this cut gives "389 ldap.example.org.".
			String ss = fs.substring(fs.indexOf(" ") + 1);
							
			// The port is "389". A record with too few spaces makes substring throw
			// StringIndexOutOfBoundsException.
			String port = ss.substring(0, ss.indexOf(" "));
			
			// Takes "ldap.example.org" and drops the final character, which is the trailing dot of
			// the SRV target.
			String host = ss.substring(ss.indexOf(" ") + 1, ss.length() - 1);			
			
			lcp.setHost(host);
			// A non-numeric port field throws NumberFormatException.
			lcp.setPort(new Integer(port));
 
			parameter[i] = lcp;
		}
		
		return parameter;
	}
}
