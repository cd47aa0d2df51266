package com.lanbelor.xds.parser;

import com.lanbelor.xds.parser.obj.XdsRetrieveItem;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A Retrieve Document Set request (ITI-43, RetrieveDocumentSetRequest): the documents it asks for,
 * read by parseAll.
 */
public class XdsRetrieveRqParser
{
	private final Element body;
	private List<XdsRetrieveItem> items = null;

	public XdsRetrieveRqParser(Element body)
	{
		this.body = body;
	}

	/**
	 * Reads the document requests of the body.
	 */
	public void parseAll()
	{
		items = new ArrayList<XdsRetrieveItem>();
		if (body == null) return;
		NodeList rqs = body.getElementsByTagNameNS(XdsObjectReader.XDSB_NS, "DocumentRequest");
		for (int i = 0; i < rqs.getLength(); i++)
		{
			Element rq = (Element) rqs.item(i);
			items.add(new XdsRetrieveItem(XdsObjectReader.child(rq, "HomeCommunityId"), XdsObjectReader.child(rq, "RepositoryUniqueId"),
					XdsObjectReader.child(rq, "DocumentUniqueId")));
		}
	}

	/**
	 * The documents asked for, in request order (read on first use when parseAll was not called).
	 */
	public List<XdsRetrieveItem> items()
	{
		if (items == null) parseAll();
		return items;
	}
}
