/*
 * Builds, once in the constructor, one remove item per DocumentRequest element found at any depth
 * below the body, from its home community, repository and document unique ids; objToRemove returns
 * that same list on each call.
 */
package com.lanbelor.xds.parser;

import com.lanbelor.xds.parser.obj.XdsRemoveDocItem;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Remove Documents request (ITI-86, rmd:RemoveDocumentsRequest): the documents it names.
 */
public class XdsRemoveDocumentsRqParser
{
	public static final String RS_NS = "urn:ihe:iti:xds-b:2007";

	private final List<XdsRemoveDocItem> items = new ArrayList<XdsRemoveDocItem>();

	public XdsRemoveDocumentsRqParser(Element body)
	{
		// A null body leaves the list empty.
		if (body == null) return;
		NodeList rqs = body.getElementsByTagNameNS(RS_NS, "DocumentRequest");
		for (int i = 0; i < rqs.getLength(); i++)
		{
			Element rq = (Element) rqs.item(i);
			// child gives null for a missing element, so an item may hold null ids.
			items.add(new XdsRemoveDocItem(child(rq, "HomeCommunityId"), child(rq, "RepositoryUniqueId"), child(rq, "DocumentUniqueId")));
		}
	}

	/**
	 * Looks at direct children only, by local name in any namespace; the first match wins and its
	 * text is trimmed.
	 */
	private static String child(Element parent, String localName)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && localName.equals(n.getLocalName())) return n.getTextContent().trim();
		return null;
	}

	/**
	 * The documents to remove, in request order.
	 */
	public List<XdsRemoveDocItem> objToRemove()
	{
		return items;
	}
}
