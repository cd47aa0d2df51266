/*
 * Wraps a multi-valued string attribute. setValues replaces every value by clearing and then
 * appending each one through addValue, and getValues copies the current values by index into a new
 * array.
 */
package com.lanbelor.ldap.objectclass.attributes;

import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;

/**
 * <h1>LDAP Multi-Value String Attribute</h1>
 * <p>
 * @see LdapAttributeType
 */
public class LdapMultiStringAttribute extends BasicAttribute
{
	private static final long serialVersionUID = -7633824049304775984L;
	
	public LdapMultiStringAttribute( String attribute )
	{
		super(attribute);
	}
	
	public LdapMultiStringAttribute( String attribute, String[] values )
	{
		super(attribute);
		if(values!=null)
			setValues(values);
	}
	
	public String getAttributeName()
	{
		return(getID());
	}
	
	public void setValues( String[] values )
	{
		removeAllValues();
		
		// A null array leaves the attribute empty after the clear.
		if(values!=null)
			for(int i=0; i<values.length; i++)
				addValue(values[i]);
	}
	
	public void addValue( String value )
	{
		add(value);
	}
	
	public String[] getValues()
	{
		return(getValues(false));
	}
	
	public String[] getValues( boolean rplc )
	{
		String[] values = new String[size()];
		
		for(int i=0; i<values.length; i++)
		{
			try
			{
				// A value that is not a String throws ClassCastException, and one that fails to
				// read is left null.
				values[i] = (String)get(i);
			}
			catch(NamingException e)
			{
				e.printStackTrace();
			}
		}
		
		if(values.length==0) return(new String[0]);
		
		return(values);
	}
	
	public void removeValue( String value )
	{
		remove(value);
	}
	
	public void removeAllValues()
	{
		clear();
	}
}
