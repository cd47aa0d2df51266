/*
 * Stores an int as its decimal string in a single-valued attribute and parses it back, so -7 is
 * kept as "-7".
 */
package com.lanbelor.ldap.objectclass.attributes;

/**
 * <h1>LDAP Single-Value Integer Attribute</h1>
 * <p>
 * @see LdapAttributeType
 * @see LdapSingleStringAttribute
 */
public class LdapSingleIntegerAttribute extends LdapSingleStringAttribute
{
	private static final long serialVersionUID = -1570038917871304136L;
	
	public LdapSingleIntegerAttribute( String attribute, int value )
	{
		super(attribute, Integer.valueOf(value).toString());
	}
	
	public LdapSingleIntegerAttribute( String attribute, String int_value )
	{
		super(attribute, (int_value==null? "0" : int_value));
	}
	
	public void setValue( int value )
	{
		setValue(Integer.valueOf(value).toString());
	}
	
	public int getIntValue()
	{
		String int_value = getValue();
		
		if(int_value==null) return(0);
		
		// No value gives 0, and text that is not a decimal int throws NumberFormatException.
		return(Integer.valueOf(int_value));
	}
}
