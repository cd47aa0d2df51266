package com.lanbelor.wstrust.claims;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.opensaml.core.xml.AbstractXMLObject;
import org.opensaml.core.xml.XMLObject;

/**
 * A claim of a WS-Trust request (element ts:ClaimType): its name (the claim dialect and the claim's
 * name), the data type of its value and the value (ClaimValue).
 */
public class ClaimType extends AbstractXMLObject
{
	public static final String TS_NS = "urn:tiani-spirit:ts";
	public static final String TS_PREFIX = "ts";

	private URI name;
	private URI dataType;
	private ClaimValue value;

	protected ClaimType(String namespaceURI, String elementLocalName, String namespacePrefix)
	{
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	public URI getName()
	{
		return name;
	}

	public void setName(URI name)
	{
		this.name = name;
	}

	public URI getDataType()
	{
		return dataType;
	}

	public void setDataType(URI dataType)
	{
		this.dataType = dataType;
	}

	public ClaimValue getValue()
	{
		return value;
	}

	public void setValue(ClaimValue value)
	{
		this.value = prepareForAssignment(this.value, value);
	}

	@Override
	public List<XMLObject> getOrderedChildren()
	{
		return value == null ? null : Collections.<XMLObject>singletonList(value);
	}
}
