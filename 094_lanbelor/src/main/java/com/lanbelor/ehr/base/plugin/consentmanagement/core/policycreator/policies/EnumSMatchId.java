/*
 * Binds each match function to its URN: an HL7 coded-value equality and the XACML string, dateTime
 * and anyURI functions. toString returns the URN and getMatchId reverses it.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies;

public enum EnumSMatchId
{
	CVEqual("urn:hl7-org:v3:function:CV-equal"),
	StringEqual("urn:oasis:names:tc:xacml:1.0:function:string-equal"),
	DateTime("urn:oasis:names:tc:xacml:1.0:function:dateTime"),
	AnyURIEqual("urn:oasis:names:tc:xacml:1.0:function:anyURI-equal");
	private String strMatchId;
	
	private EnumSMatchId(String strMatchId)
	{
		this.strMatchId = strMatchId;
	}
	
	public String toString()
	{
		return this.strMatchId;
	}
	
	/**
	 * Exact match only; null, "" and unknown URNs give null, as does a constant name such as
	 * "CVEqual".
	 */
	public static EnumSMatchId getMatchId(String strMatchId)
	{
		if (strMatchId == null || strMatchId.equals(""))
		{
			return null;
		}
		else if (strMatchId.equals(EnumSMatchId.CVEqual.toString()))
		{
			return EnumSMatchId.CVEqual;
		}
		else if (strMatchId.equals(EnumSMatchId.StringEqual.toString()))
		{
			return EnumSMatchId.StringEqual;
		}
		else if (strMatchId.equals(EnumSMatchId.DateTime.toString()))
		{
			return EnumSMatchId.DateTime;
		}
		else if (strMatchId.equals(EnumSMatchId.AnyURIEqual.toString()))
		{
			return EnumSMatchId.AnyURIEqual;
		}
		else
		{
			return null;
		}
	}
}
