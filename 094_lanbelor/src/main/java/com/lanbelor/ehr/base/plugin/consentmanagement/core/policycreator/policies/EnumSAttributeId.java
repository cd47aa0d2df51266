/*
 * Lists the document-entry and subject attributes that a policy or rule may test, each bound to
 * its attribute URN. toString yields that URN rather than the constant name, and getAttributeId
 * turns a URN back into its constant, so the two form a round trip for every constant.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies;

/*
 * XDS Metadata supported attributes to be utilized within policy or rules
 */
public enum EnumSAttributeId
{
	EventCode("urn:ihe:iti:appc:2016:document-entry:event-code"),
	TypeCode("urn:ihe:iti:appc:2016:document-entry:type-code"),
	ClassCode("urn:ihe:iti:appc:2016:document-entry:class-code"),
	PracticeSettingCode("urn:ihe:iti:appc:2016:document-entry:practicesetting-code"),
	ResourceId("urn:oasis:names:tc:xacml:1.0:resource:resource-id"),
	AuthorInstitution("urn:ihe:iti:appc:2016:author-institution:id"),
	CreationTime("urn:ihe:iti:appc:2016:document-entry:creation-time"),
	FormatCode("urn:aok:gen:2018:document-entry:format-code"),
	OrganizationId("urn:oasis:names:tc:xspa:1.0:subject:organization-id");
	/**
	 * URN passed to the constructor; toString returns it unchanged.
	 */
	private String strAttributeId;
	
	private EnumSAttributeId(String strAttributeId)
	{
		this.strAttributeId = strAttributeId;
	}
	
	public String toString()
	{
		return this.strAttributeId;
	}
	
	/**
	 * Compares the input with each constant's URN in turn, case-sensitively:
	 * "urn:oasis:names:tc:xacml:1.0:resource:resource-id" yields ResourceId, while the constant
	 * name "ResourceId" matches nothing and yields null, unlike valueOf.
	 */
	public static EnumSAttributeId getAttributeId(String strAttributeId)
	{
		// Null is tested before equals is called, so null and "" both return null without an
		// exception.
		if (strAttributeId == null || strAttributeId.equals(""))
		{
			return null;
		}
		else if (strAttributeId.equals(EnumSAttributeId.EventCode.toString()))
		{
			return EnumSAttributeId.EventCode;
		}
		else if (strAttributeId.equals(EnumSAttributeId.TypeCode.toString()))
		{
			return EnumSAttributeId.TypeCode;
		}
		else if (strAttributeId.equals(EnumSAttributeId.ClassCode.toString()))
		{
			return EnumSAttributeId.ClassCode;
		}
		else if (strAttributeId.equals(EnumSAttributeId.PracticeSettingCode.toString()))
		{
			return EnumSAttributeId.PracticeSettingCode;
		}
		else if (strAttributeId.equals(EnumSAttributeId.ResourceId.toString()))
		{
			return EnumSAttributeId.ResourceId;
		}
		else if (strAttributeId.equals(EnumSAttributeId.AuthorInstitution.toString()))
		{
			return EnumSAttributeId.AuthorInstitution;
		}
		else if (strAttributeId.equals(EnumSAttributeId.CreationTime.toString()))
		{
			return EnumSAttributeId.CreationTime;
		}
		else if (strAttributeId.equals(EnumSAttributeId.FormatCode.toString()))
		{
			return EnumSAttributeId.FormatCode;
		}
		else if (strAttributeId.equals(EnumSAttributeId.OrganizationId.toString()))
		{
			return EnumSAttributeId.OrganizationId;
		}
		else
		{
			// Any other URN gives null, so callers must check the result.
			return null;
		}
	}
}
