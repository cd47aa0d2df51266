package com.lanbelor.ldap.action;

import java.security.PrivilegedExceptionAction;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;

/**
 * Runs a directory add as a privileged action; true only when the context is authenticated and the
 * add completes without a NamingException.
 */
public class AddEntryAction extends BaseAction implements PrivilegedExceptionAction<Boolean> {
	
	private LdapContext dctx = null;
	private String exact_dn = null; 
	private Attributes attrs = null;
	
	/**
	 * Constructor
	 * @param dctx LdapContext with aDS
	 * @param exact_dn DN of the entry that is wanted to be added to aDS
	 * @param attrs Attributes of the entry that is wanted to be added to aDS
	 */
	public AddEntryAction(LdapContext dctx, String exact_dn, Attributes attrs) {
		this.dctx = dctx;
		this.exact_dn = exact_dn;
		this.attrs = attrs;
	}
	
	public Boolean run() throws NamingException {
		try {
			// An anonymous or unauthenticated context is refused before any request reaches the
			// server.
			if( !isAuthenticated( dctx ) )
				return false;
			
			// Add entry action
			this.dctx.createSubcontext(this.exact_dn, attrs);
		} catch ( NamingException ne ) {
			ne.printStackTrace();
			// Timeout exception
			isTimeoutException(ne);

			// Reached only for errors that isTimeoutException did not rethrow, so callers see
			// timeouts as exceptions and other failures as false.
			return false;
		} 
		
		return true;
	}
}
