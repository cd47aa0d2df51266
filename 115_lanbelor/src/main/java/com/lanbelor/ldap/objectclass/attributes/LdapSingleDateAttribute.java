package com.lanbelor.ldap.objectclass.attributes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;

/**
 * <h1>LDAP Single-Value Date Attribute</h1>
 * <p>
 * @see LdapAttributeType
 * @see LdapSingleStringAttribute
 */
public class LdapSingleDateAttribute extends BasicAttribute
{
	private static final long serialVersionUID = 4250791241220289833L;

	public LdapSingleDateAttribute( String attribute, Date date )
	{
		super(attribute);
		
		if(date!=null)
			setValue(date);
	}
	
	public String getAttributeName()
	{
		return(getID());
	}
	
	public void setValue( Date date )
	{
		removeAllValues();
		
		// A null date throws here, after the old value has already been removed.
		String d = utcFormat().format(date);
		add(d + "Z");
	}
	
	public Date getValue()
	{
		if(size()==0) return(null);
		
		try
		{
			// Reads the time in UTC, matching setValue; returns null on a missing or
			// malformed value.
			return(utcFormat().parse(((String)get())));
		}
		catch(NamingException e)
		{
			e.printStackTrace();
		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}
		
		return(null);
	}
	
	/**
	 * LDAP times are stored in UTC, marked by the trailing "Z".
	 */
	public static SimpleDateFormat utcFormat()
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return(f);
	}
	
	public void removeAllValues()
	{
		clear();
	}
}
