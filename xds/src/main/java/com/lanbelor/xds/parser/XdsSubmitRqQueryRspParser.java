package com.lanbelor.xds.parser;

import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsSubSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The registry objects of an XDS message body, a submission (SubmitObjectsRequest, also inside a
 * Provide-and-Register request) or a query response (AdhocQueryResponse): the document entries,
 * the submission sets and the associations of its rim:RegistryObjectList.
 */
public class XdsSubmitRqQueryRspParser
{
	public static final String RIM_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";

	private final List<XdsDoc> docs = new ArrayList<XdsDoc>();
	private final List<XdsSubSet> subSets = new ArrayList<XdsSubSet>();
	private final List<XdsAssoc> assocs = new ArrayList<XdsAssoc>();

	public XdsSubmitRqQueryRspParser(Element body)
	{
		if (body == null) return;
		NodeList lists = body.getElementsByTagNameNS(RIM_NS, "RegistryObjectList");
		if (lists.getLength() == 0) return;
		Element list = (Element) lists.item(0);
		Set<String> subSetIds = new HashSet<String>();
		// submission sets are classified by a top-level or a nested classification
		NodeList cls = list.getElementsByTagNameNS(RIM_NS, "Classification");
		for (int i = 0; i < cls.getLength(); i++)
		{
			Element c = (Element) cls.item(i);
			if (XdsSubSet.CLASSIFICATION_NODE.equals(c.getAttribute("classificationNode")))
				subSetIds.add(c.getAttribute("classifiedObject"));
		}
		for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (!(n instanceof Element) || !RIM_NS.equals(n.getNamespaceURI())) continue;
			Element e = (Element) n;
			switch (e.getLocalName())
			{
				case "ExtrinsicObject":
					docs.add(new XdsDoc(e));
					break;
				case "RegistryPackage":
					if (subSetIds.contains(e.getAttribute("id"))) subSets.add(new XdsSubSet(e));
					break;
				case "Association":
					assocs.add(new XdsAssoc(e));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The document entries, in message order.
	 */
	public List<XdsDoc> getDocs()
	{
		return docs;
	}

	/**
	 * The submission sets, in message order.
	 */
	public List<XdsSubSet> getSubSets()
	{
		return subSets;
	}

	/**
	 * The associations, in message order.
	 */
	public List<XdsAssoc> getAssocs()
	{
		return assocs;
	}
}
