/*
 * Binds each attribute data type to its URI: the HL7 v3 coded value and instance identifier types,
 * and the XML Schema string, dateTime and anyURI types. toString returns the URI and getDataType
 * reverses it.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies;

public enum EnumSDataType
{
	HL7CV("urn:hl7-org:v3#CV"),
	HL7II("urn:hl7-org:v3#II"),
	String("http://www.w3.org/2001/XMLSchema#string"),
	DateTime("http://www.w3.org/2001/XMLSchema#dateTime"),
	AnyURI("http://www.w3.org/2001/XMLSchema#anyURI");
	private String strDataType;
	
	private EnumSDataType(String strDataType)
	{
		this.strDataType = strDataType;
	}
	
	public String toString()
	{
		return this.strDataType;
	}
	
	/**
	 * The tests run in a different order from the declarations, but the URIs are distinct, so at
	 * most one branch matches; null, "" or an unknown URI gives null.
	 */
	public static EnumSDataType getDataType(String strDataType)
	{
		if (strDataType == null || strDataType.equals(""))
		{
			return null;
		}
		else if (strDataType.equals(EnumSDataType.HL7CV.toString()))
		{
			return EnumSDataType.HL7CV;
		}
		else if (strDataType.equals(EnumSDataType.String.toString()))
		{
			return EnumSDataType.String;
		}
		else if (strDataType.equals(EnumSDataType.DateTime.toString()))
		{
			return EnumSDataType.DateTime;
		}
		else if (strDataType.equals(EnumSDataType.HL7II.toString()))
		{
			return EnumSDataType.HL7II;
		}
		else if (strDataType.equals(EnumSDataType.AnyURI.toString()))
		{
			return EnumSDataType.AnyURI;
		}
		else
		{
			return null;
		}
	}
}
