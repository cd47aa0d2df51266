package com.lanbelor.ldap.objectclass.attributes;

import java.text.ParseException;
import java.util.Date;

import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;

/**
 * <h1>LDAP Multi-Value Date Attribute</h1>
 * <p>
 * @see LdapAttributeType
 * @see LdapMultiStringAttribute
 */
public class LdapMultiDateAttribute extends BasicAttribute
{
	private static final long serialVersionUID = -4733723681519738876L;
	
	public LdapMultiDateAttribute( String attribute, Date[] dates )
	{
		super(attribute);
		
		if(dates!=null)
			setValues(dates);
	}
	
	public String getAttributeName()
	{
		return(getID());
	}
	
	public void setValues( Date[] dates )
	{
		removeAllValues();
		
		for(int i=0; i<dates.length; i++)
			addValue(dates[i]);
	}
	
	public void addValue( Date date )
	{
		// The pattern uses UTC to match the appended "Z", e.g. 14:30 UTC
		// becomes "20240101143000Z".
		String d = LdapSingleDateAttribute.utcFormat().format(date);
		add(d + "Z");
	}
	
	public Date[] getValues()
	{
		Date[] values = new Date[size()];
		
		for(int i=0; i<values.length; i++)
		{
			try
			{
				// Parsing stops before the trailing "Z" and reads the time in UTC,
				// which gives back what addValue wrote. A value that fails to parse is left null
				// in the array.
				values[i] = LdapSingleDateAttribute.utcFormat().parse(((String)get(i)));
			}
			catch(NamingException e)
			{
				e.printStackTrace();
			}
			catch(ParseException e)
			{
				e.printStackTrace();
			}
		}
		
		if(values.length==0) return(new Date[0]);
		
		return(values);
	}
	
	public void removeValue( Date date )
	{
		// values are stored in their formatted string form
		if(date==null)
			remove(date);
		else
			remove(LdapSingleDateAttribute.utcFormat().format(date) + "Z");
	}
	
	public void removeAllValues()
	{
		clear();
	}
}
