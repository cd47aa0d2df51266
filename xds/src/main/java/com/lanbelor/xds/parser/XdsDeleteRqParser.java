package com.lanbelor.xds.parser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a Delete Document Set request (RemoveObjectsRequest): the ids of the registry objects it
 * removes (the ObjectRef elements of its ObjectRefList).
 */
public class XdsDeleteRqParser
{
	public static final String RIM_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";

	private final List<String> ids = new ArrayList<String>();

	public XdsDeleteRqParser(Element body)
	{
		if (body == null) return;
		NodeList refs = body.getElementsByTagNameNS(RIM_NS, "ObjectRef");
		for (int i = 0; i < refs.getLength(); i++)
		{
			String id = ((Element) refs.item(i)).getAttribute("id");
			if (id.length() > 0) ids.add(id);
		}
	}

	/**
	 * The ids (UUIDs) of the objects to remove, in request order.
	 */
	public List<String> objToRemove()
	{
		return ids;
	}
}
