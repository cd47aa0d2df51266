package com.lanbelor.ldap.objectclass.attributes;

/**
 * <h1>LDAP Single-Value Binary Attribute</h1>
 * <p>
 * @see LdapAttributeType
 * @see LdapSingleStringAttribute
 */
public class LdapSingleBinaryAttribute extends LdapSingleStringAttribute
{
	private static final long serialVersionUID = 4832570207016698282L;
	
	public LdapSingleBinaryAttribute( String attribute, byte[] value )
	{
		super(attribute);
		
		setValue(value);
	}
	
	public LdapSingleBinaryAttribute( String attribute, String value )
	{
		// A null string is stored as the empty string, so the attribute always has one value.
		super(attribute, (value==null? "" : value));
	}
	
	public void setValue( byte[] val )
	{
		removeAllValues();
		add(val);
	}
	
	public byte[] getByteValue()
	{
		try
		{
			// A String value is returned as its bytes; any failure, including no value, returns an empty array.
			Object o = get();
			
			if(o instanceof String)
				return(((String)o).getBytes());
			return((byte[])o);
		}
		catch(Exception e) { return(new byte[0]); }
	}
	
	public String getStringValue()
	{
		try
		{
			Object o = get();
			
			if(o instanceof byte[])
				return(new String(((byte[])o)));
			else
				return((String)o);
		}
		catch(Exception e) { return(""); }
	}
}
