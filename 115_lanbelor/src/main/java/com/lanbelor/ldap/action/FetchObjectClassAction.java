package com.lanbelor.ldap.action;

import java.security.PrivilegedExceptionAction;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapContext;

/**
 * Checks that an object class exists in the schema; true when found, false on any non-timeout
 * NamingException.
 */
public class FetchObjectClassAction extends BaseAction implements PrivilegedExceptionAction<Boolean> {
	
	private LdapContext dctx = null;
	private String object_class = null; 
	
	/**
	 * Constructor
	 * @param dctx LdapContext with aDS
	 * @param object_class Name of the object class
	 */
	public FetchObjectClassAction(LdapContext dctx, String object_class) {
		this.dctx = dctx;
		this.object_class = object_class;
	}
	
	public Boolean run() throws NamingException {
		try {
			// Listing the class definition fails if the object class does not exist
			DirContext schemas = dctx.getSchema("");
			try {
				schemas.list("ClassDefinition/" + this.object_class).close();
			} finally {
				schemas.close();
			}

		} catch (NamingException ne) {
			// Timeout exception
			isTimeoutException( ne );
			
			System.out.println("ObjectClass " + this.object_class + " not found on LDAP");
			return false;
		} 
		return true;
	}
}
