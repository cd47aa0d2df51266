/*
 * Stores a boolean as the single string "TRUE" or "FALSE" and reads it back by parsing that
 * string.
 */
package com.lanbelor.ldap.objectclass.attributes;

/**
 * <h1>LDAP Single-Value Boolean Attribute</h1>
 * <p>
 * @see LdapAttributeType
 * @see LdapSingleStringAttribute
 */
public class LdapSingleBooleanAttribute extends LdapSingleStringAttribute
{
	private static final long serialVersionUID = -2257081364970037374L;

	public LdapSingleBooleanAttribute( String attribute, boolean value )
	{
		super(attribute, Boolean.valueOf(value).toString().toUpperCase());
	}
	
	public LdapSingleBooleanAttribute( String attribute, String boolean_value )
	{
		// A null string stores "FALSE", and other text is kept uppercased, so "yes" becomes "YES".
		super(attribute, (boolean_value==null? "FALSE" : boolean_value.toUpperCase()));
	}
	
	public void setValue( boolean value )
	{
		setValue(Boolean.valueOf(value).toString().toUpperCase());
	}
	
	public boolean getBooleanValue()
	{
		String boolean_value = getValue();
		
		if(boolean_value==null) return(false);
		
		// Parsing ignores case, so only "true" in any case gives true; "YES" gives false.
		return(Boolean.valueOf(boolean_value));
	}
}
