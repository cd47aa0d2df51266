package com.lanbelor.xds.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Merges SubmitObjectsRequests into one: the registry objects of the second go into the
 * LeafRegistryObjectList of the first.
 */
public class SubmitObjectRequestMerge
{
	/**
	 * @return the first request, holding the registry objects of both
	 */
	public Document merge(Document request, Document other)
	{
		Element list = leafRegistryObjectList(request);
		Element otherList = leafRegistryObjectList(other);
		NodeList children = otherList.getChildNodes();
		for(int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE)
				list.appendChild(request.importNode(child, true));
		}
		return request;
	}

	private static Element leafRegistryObjectList(Document request)
	{
		return (Element) request.getElementsByTagNameNS("*", "LeafRegistryObjectList").item(0);
	}
}
