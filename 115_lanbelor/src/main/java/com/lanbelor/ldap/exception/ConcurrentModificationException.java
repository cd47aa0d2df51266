/*
 * Checked exception carrying a message plus directory Attributes and an arbitrary object attached
 * afterwards through setters; both stay null until set.
 */
package com.lanbelor.ldap.exception;

import javax.naming.directory.Attributes;

public class ConcurrentModificationException extends Exception {

	private static final long serialVersionUID = 4801281105049191454L;
	private Attributes attributes = null;
	/**
	 * Typed Object, so callers must cast what getLdapObject returns.
	 */
	private Object ldap_object = null;
	
	public ConcurrentModificationException(String exception){
		
		super(exception);
		
	}
	
	public void setAttributes(Attributes attributes){
		
		this.attributes = attributes;
		
	}
	
	public Attributes getAttributes(){
		
		return this.attributes;
		
	}
	
	public void setLdapObject(Object ldap_object){
		
		this.ldap_object = ldap_object;
		
	}
	
	public Object getLdapObject(){
		
		return this.ldap_object;
		
	}
	
}
