package com.lanbelor.wstrust.claims;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Claims of a WS-Trust request (XACML attributes: name, data type, value), written into the
 * wst:Claims element of the request.
 */
public class ElgaClaims
{
	public static final String XACML_NS = "urn:oasis:names:tc:xacml:2.0:context:schema:os";

	private final List<String[]> claims = new ArrayList<String[]>();

	/**
	 * Adds a claim.
	 */
	public void add(URI name, URI dataType, String value)
	{
		claims.add(new String[] {name.toString(), dataType.toString(), value});
	}

	/**
	 * Writes the claims into the wst:Claims element: one xacml Attribute (AttributeId, DataType)
	 * with its AttributeValue per claim.
	 */
	public void write(Element wstClaims)
	{
		for (String[] claim : claims)
		{
			Element attribute = wstClaims.getOwnerDocument().createElementNS(XACML_NS, "xacml:Attribute");
			attribute.setAttribute("AttributeId", claim[0]);
			attribute.setAttribute("DataType", claim[1]);
			Element value = wstClaims.getOwnerDocument().createElementNS(XACML_NS, "xacml:AttributeValue");
			value.setTextContent(claim[2]);
			attribute.appendChild(value);
			wstClaims.appendChild(attribute);
		}
	}
}
