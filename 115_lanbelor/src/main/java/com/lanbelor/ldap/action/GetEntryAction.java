package com.lanbelor.ldap.action;

import java.security.PrivilegedExceptionAction;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;

/**
 * Reads the attributes of one entry by exact DN; returns null, with a printed warning, when the
 * read fails for a non-timeout reason.
 */
public class GetEntryAction extends BaseAction implements PrivilegedExceptionAction<Attributes> {
	
	private LdapContext dctx = null;

	private String exact_dn = null;
	
	private boolean returning_attributes = false;
	
	/**
	 * Constructor - Search for an entry using exact DN from aDS
	 * @param dctx aDS {@link LdapContext}
	 * @param exact_dn Exact DN
	 */
	public GetEntryAction( LdapContext dctx, String exact_dn ) {
		this.dctx = dctx;
		this.exact_dn = exact_dn;
	}
	
	/**
	 * Sets returning optional attributes
	 * @param returning_attributes Set True, if optional attributes are needed, otherwise False
	 */
	public void returnOptionalAttributes( boolean returning_attributes ) {
		// Must be set before run; when true only the attribute IDs from OptionalReturnAttributes
		// are requested.
		this.returning_attributes = returning_attributes;
	}
	
	@Override
	public Attributes run() throws NamingException {
		try {
			if( this.returning_attributes )
				return dctx.getAttributes(this.exact_dn, OptionalReturnAttributes.getOptionalAttributes());
			else 
				return dctx.getAttributes(this.exact_dn);
		} catch (NamingException ne) {
			// Timeouts and connection errors propagate; other errors, such as a missing entry,
			// yield null.
			isTimeoutException(ne);

			System.out.println("Warning:" + ne.getMessage() + " [" + this.exact_dn + "]");

			return null;
		}
	}
}
