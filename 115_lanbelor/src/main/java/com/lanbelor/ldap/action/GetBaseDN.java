/*
 * Reads the namingContexts attribute of the directory's root entry with an object-scope search on
 * the empty name, and returns those attributes, or null when the search fails without a timeout.
 */
package com.lanbelor.ldap.action;

import java.security.PrivilegedExceptionAction;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

public class GetBaseDN extends BaseAction implements PrivilegedExceptionAction<Attributes> {

	private LdapContext dctx = null;
	
	/**
	 * Constructor
	 * @param dctx aDS {@link LdapContext}
	 */
	public GetBaseDN( LdapContext dctx ) {
		this.dctx = dctx;
	}
	
	@Override
	public Attributes run() throws NamingException {
		NamingEnumeration<SearchResult> results = null;
		try {
			SearchControls ctls = new SearchControls();
			// Object scope limits the search to the root entry itself, so the loop below sees at
			// most one result.
			ctls.setSearchScope(SearchControls.OBJECT_SCOPE);
			ctls.setReturningObjFlag(false);
			ctls.setReturningAttributes(new String[] { "namingContexts" });
			results = dctx.search("", "objectclass=*", ctls);
			Attributes attributes = null;
			while( results.hasMore() ) {
				SearchResult result = results.nextElement();
				attributes = result.getAttributes();
			}
			
			results.close();
			
			return attributes;
		} catch ( NamingException ne ) {
			// Timeout, service-unavailable and interrupted errors are rethrown here; any other
			// error is printed and null is returned.
			this.isTimeoutException( ne );
			ne.printStackTrace();
		}
		return null;
	}
}
