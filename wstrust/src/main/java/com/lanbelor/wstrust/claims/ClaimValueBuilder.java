package com.lanbelor.wstrust.claims;

import org.opensaml.core.xml.AbstractXMLObjectBuilder;

/**
 * Builds the value of a claim (ClaimValue) in the namespace given.
 */
public class ClaimValueBuilder extends AbstractXMLObjectBuilder<ClaimValue>
{
	@Override
	public ClaimValue buildObject(String namespaceURI, String localName, String namespacePrefix)
	{
		return new ClaimValue(namespaceURI, localName, namespacePrefix);
	}
}
