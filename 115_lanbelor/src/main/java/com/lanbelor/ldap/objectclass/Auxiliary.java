/*
 * Builds an LdapBaseObject either empty or from directory Attributes, passing them to the
 * inherited setAttributes.
 */
package com.lanbelor.ldap.objectclass;

import javax.naming.directory.Attributes;

public class Auxiliary extends LdapBaseObject {

	private static final long serialVersionUID = 8714686585124149187L;

	public Auxiliary(){}
	
	public Auxiliary(Attributes entry){
		
		this.setAttributes(entry);
		
	}
	
}
