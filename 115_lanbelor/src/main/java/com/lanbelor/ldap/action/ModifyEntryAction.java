/*
 * Applies one modifyAttributes call to exact_dn as a PrivilegedExceptionAction, so
 * LdapActionHandler can run it directly or under a Subject. An unauthenticated context or any
 * NamingException gives false instead of an exception, printed after BaseAction's timeout check.
 */
package com.lanbelor.ldap.action;

import java.security.PrivilegedExceptionAction;

import javax.naming.NamingException;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.LdapContext;

public class ModifyEntryAction extends BaseAction implements PrivilegedExceptionAction<Boolean> {
	private LdapContext dctx = null;
	private String exact_dn = null;
	private ModificationItem [] mods = null;

	public ModifyEntryAction(LdapContext dctx, String exact_dn, ModificationItem [] mods){
		this.dctx = dctx;
		this.exact_dn = exact_dn;
		this.mods = mods;
	}

	@Override
	public Boolean run() throws NamingException {
		try{
			if(!super.isAuthenticated(dctx))
				return false;

			dctx.modifyAttributes(exact_dn, mods);
			return true;
		}catch(NamingException e){
			super.isTimeoutException(e);
			e.printStackTrace();
			return false;
		}
	}
}
