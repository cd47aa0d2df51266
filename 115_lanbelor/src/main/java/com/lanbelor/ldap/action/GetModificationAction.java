/*
 * Fetches the entry at the exact DN, asking only for the attribute IDs that
 * OptionalReturnAttributes supplies, as an action for privileged execution.
 */
package com.lanbelor.ldap.action;

import java.security.PrivilegedExceptionAction;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;

public class GetModificationAction extends BaseAction implements PrivilegedExceptionAction<Attributes> {
	
	private LdapContext dctx = null;
	
	private String exact_dn = null;
	
	/**
	 * Constructor
	 * @param dctx LdapContext with aDS
	 * @param exact_dn Exact DN
	 */
	public GetModificationAction( LdapContext dctx, String exact_dn ) {
		this.dctx = dctx;
		this.exact_dn = exact_dn;
	}
	
	public Attributes run() throws NamingException {
		try {
			return dctx.getAttributes(this.exact_dn, OptionalReturnAttributes.getOptionalAttributes());
		} catch (NamingException ne) {
			// Timeout-type errors propagate out of run; other failures, such as a missing entry,
			// are printed and yield null.
			isTimeoutException(ne);

			ne.printStackTrace();
		}
		return null;
	}
}
