/*
 * Keeps a multi-valued attribute whose values may be byte arrays or strings, and converts between
 * the two forms when they are read. Writers replace or append values through the base attribute's
 * add and remove, while readers walk the values by index and convert each one to the requested
 * type, so both kinds can sit side by side in one attribute.
 */
package com.lanbelor.ldap.objectclass.attributes;

import javax.naming.NamingException;

/**
 * <h1>LDAP Multi-Value Binary Attribute</h1>
 * <p>
 * @see LdapAttributeType
 * @see LdapMultiStringAttribute
 */
public class LdapMultiBinaryAttribute extends LdapMultiStringAttribute
{
	private static final long serialVersionUID = -2901964149087024492L;

	public LdapMultiBinaryAttribute( String attribute, byte[][] values )
	{
		super(attribute);
		setValues(values);
	}
	
	public LdapMultiBinaryAttribute( String attribute, byte[] value )
	{
		super(attribute);
		addValue(value);
	}
	
	public LdapMultiBinaryAttribute( String attribute, String[] values )
	{
		super(attribute);
		setValues(values);
	}
	
	public void setValues( byte[][] values )
	{
		// Clearing first makes this a replacement rather than an append.
		removeAllValues();
		
		for(int i=0; i<values.length; i++)
			add(values[i]);
	}
	
	public void addValue( byte[] value )
	{
		add(value);
	}
	
	public byte[][] getByteValues()
	{
		byte[][] values = new byte[size()][];
		
		for(int i=0; i<values.length; i++)
		{
			try
			{
				Object o = get(i);
				
				// String values are turned into bytes using the platform default charset.
				values[i] = (o instanceof String) ? ((String)o).getBytes() : (byte[])o;
			}
			catch(NamingException e)
			{
				e.printStackTrace();
			}
		}
		
		// With no values the result is one empty byte array inside the outer array, not an empty
		// outer array.
		if(values==null || values.length==0) return(new byte[][] { new byte[0] });
		
		return(values);
	}
	
	public String[] getStringValues()
	{
		String[] values = new String[size()];
		
		for(int i=0; i<values.length; i++)
		{
			try
			{
				Object o = get(i);
				
				if(o instanceof byte[])
					values[i] = new String(((byte[])o));
				else
					values[i] = (String)o;
			}
			catch(NamingException e)
			{
				e.printStackTrace();
			}
		}
		
		if(values.length==0) return(new String[0]);
		
		return(values);
	}

	public void removeValue( byte[] value )
	{
		remove(value);
	}
}
