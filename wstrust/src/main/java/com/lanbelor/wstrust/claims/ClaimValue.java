package com.lanbelor.wstrust.claims;

import java.util.List;

import org.opensaml.core.xml.AbstractXMLObject;
import org.opensaml.core.xml.XMLObject;

/**
 * The value of a claim of a WS-Trust request (element ts:ClaimValue of a ts:ClaimType).
 */
public class ClaimValue extends AbstractXMLObject
{
	private String value;

	protected ClaimValue(String namespaceURI, String elementLocalName, String namespacePrefix)
	{
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	@Override
	public List<XMLObject> getOrderedChildren()
	{
		return null;
	}
}
