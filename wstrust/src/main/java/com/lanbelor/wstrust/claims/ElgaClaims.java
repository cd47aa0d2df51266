package com.lanbelor.wstrust.claims;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.opensaml.core.xml.XMLObject;
import org.w3c.dom.Element;

/**
 * Claims of a WS-Trust request (XACML attributes: name, data type, value), written into the
 * wst:Claims element of the request.
 */
public class ElgaClaims
{
	public static final String XACML_NS = "urn:oasis:names:tc:xacml:2.0:context:schema:os";

	private final List<String[]> claims = new ArrayList<String[]>();
	private final List<XMLObject> xmlObjects = new ArrayList<XMLObject>();

	/**
	 * Adds a claim.
	 */
	public void add(URI name, URI dataType, String value)
	{
		claims.add(new String[] {name.toString(), dataType.toString(), value});
	}

	/**
	 * The claims given as objects (ClaimType): written as ts:ClaimType (Name, DataType) with its
	 * ts:ClaimValue.
	 */
	public List<XMLObject> getXMLObject()
	{
		return xmlObjects;
	}

	/**
	 * Writes the claims into the wst:Claims element: one xacml Attribute (AttributeId, DataType)
	 * with its AttributeValue per claim, then the claim objects.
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
		for (XMLObject object : xmlObjects)
		{
			if (object instanceof ClaimType)
			{
				ClaimType claim = (ClaimType) object;
				Element type = wstClaims.getOwnerDocument().createElementNS(ClaimType.TS_NS, ClaimType.TS_PREFIX + ":ClaimType");
				type.setAttribute("Name", String.valueOf(claim.getName()));
				type.setAttribute("DataType", String.valueOf(claim.getDataType()));
				if (claim.getValue() != null)
				{
					Element value = wstClaims.getOwnerDocument().createElementNS(ClaimType.TS_NS, ClaimType.TS_PREFIX + ":ClaimValue");
					value.setTextContent(claim.getValue().getValue());
					type.appendChild(value);
				}
				wstClaims.appendChild(type);
			}
		}
	}
}
