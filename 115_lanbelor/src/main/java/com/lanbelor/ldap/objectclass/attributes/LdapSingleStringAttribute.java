/*
 * Holds at most one string value. setValue clears before adding, so one value remains, and
 * getValue returns null when no value is set.
 */
package com.lanbelor.ldap.objectclass.attributes;

import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;

/**
 * <h1>LDAP Single-Value String Attribute</h1>
 * <p>
 * @see LdapAttributeType
 */
public class LdapSingleStringAttribute extends BasicAttribute
{
	private static final long serialVersionUID = -7365283997092951438L;
	
	public LdapSingleStringAttribute( String attribute )
	{
		super(attribute);
	}
	
	public LdapSingleStringAttribute( String attribute, String value )
	{
		// A null value is stored as "", so the attribute still has one value.
		super(attribute, (value==null? "" : value));
	}
	
	public String getAttributeName()
	{
		return(getID());
	}
	
	public void setValue( String val )
	{
		removeAllValues();
		add(val);
	}
	
	public String getValue()
	{
		if(size()==0) return(null);
		
		try
		{
			return(get().toString());
		}
		catch(NamingException e)
		{
			e.printStackTrace();
		}
		
		return(null);
	}
	
	public void removeAllValues()
	{
		clear();
	}
}
