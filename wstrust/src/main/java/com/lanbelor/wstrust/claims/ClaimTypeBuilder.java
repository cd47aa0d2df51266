/*
 * Creates ClaimType objects for OpenSAML; the no-argument form uses the ts namespace, the
 * ClaimType local name and the ts prefix.
 */
package com.lanbelor.wstrust.claims;

import org.opensaml.core.xml.AbstractXMLObjectBuilder;

/**
 * Builds a claim (ClaimType), by default as ts:ClaimType.
 */
public class ClaimTypeBuilder extends AbstractXMLObjectBuilder<ClaimType>
{
	public ClaimType buildObject()
	{
		return buildObject(ClaimType.TS_NS, "ClaimType", ClaimType.TS_PREFIX);
	}

	@Override
	public ClaimType buildObject(String namespaceURI, String localName, String namespacePrefix)
	{
		return new ClaimType(namespaceURI, localName, namespacePrefix);
	}
}
