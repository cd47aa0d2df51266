package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsRetrieveItemRsp;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A Retrieve Document Set response (ITI-43, RetrieveDocumentSetResponse): its registry response
 * status and the documents it holds.
 */
public class XdsRetrieveRspParser
{
	private final Element body;
	private final XdsStatusParser status;
	private final List<XdsRetrieveItemRsp> items = new ArrayList<XdsRetrieveItemRsp>();

	public XdsRetrieveRspParser(Element body, STL stl) throws SException
	{
		this.body = body;
		this.status = new XdsStatusParser(body, stl);
		NodeList rsps = body.getElementsByTagNameNS(XdsObjectReader.XDSB_NS, "DocumentResponse");
		for (int i = 0; i < rsps.getLength(); i++)
		{
			Element rsp = (Element) rsps.item(i);
			items.add(new XdsRetrieveItemRsp(XdsObjectReader.child(rsp, "HomeCommunityId"), XdsObjectReader.child(rsp, "RepositoryUniqueId"),
					XdsObjectReader.child(rsp, "DocumentUniqueId")));
		}
	}

	/**
	 * The root element of the response body (RetrieveDocumentSetResponse).
	 */
	public Element getBodyRootElem()
	{
		return body;
	}

	public XdsStatusParser status()
	{
		return status;
	}

	/**
	 * The documents of the response, in response order.
	 */
	public List<XdsRetrieveItemRsp> items()
	{
		return items;
	}
}
