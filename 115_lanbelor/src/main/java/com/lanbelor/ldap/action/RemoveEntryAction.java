/*
 * Deletes the single entry exact_dn with destroySubcontext as a PrivilegedExceptionAction. An
 * unauthenticated context or a NamingException yields false, which LdapActionHandler returns to
 * its callers unchanged.
 */
package com.lanbelor.ldap.action;

import java.security.PrivilegedExceptionAction;

import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;

public class RemoveEntryAction extends BaseAction implements PrivilegedExceptionAction<Boolean> {
	private LdapContext dctx = null;
	private String exact_dn = null;

	public RemoveEntryAction(LdapContext dctx, String exact_dn){
		this.dctx = dctx;
		this.exact_dn = exact_dn;
	}

	@Override
	public Boolean run() throws NamingException {
		try{
			if(!super.isAuthenticated(dctx))
				return false;

			dctx.destroySubcontext(exact_dn);
			return true;
		}catch(NamingException e){
			super.isTimeoutException(e);
			e.printStackTrace();
			return false;
		}
	}
}
