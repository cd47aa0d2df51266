package com.lanbelor.xds.parser;

import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsAssocs;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsFolders;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.XdsSubSets;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The registry objects of an XDS message body, a submission (SubmitObjectsRequest, also inside a
 * Provide-and-Register request) or a query response (AdhocQueryResponse): the document entries,
 * the submission sets, the folders and the associations of its rim:RegistryObjectList.
 */
public class XdsSubmitRqQueryRspParser
{
	public static final String RIM_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";

	private final XdsDocs docs = new XdsDocs(null);
	private final XdsSubSets subSets = new XdsSubSets(null);
	private final XdsFolders folders = new XdsFolders(null);
	private final XdsAssocs assocs = new XdsAssocs(null);

	public XdsSubmitRqQueryRspParser(Element body)
	{
		if (body == null) return;
		NodeList lists = body.getElementsByTagNameNS(RIM_NS, "RegistryObjectList");
		if (lists.getLength() == 0) return;
		Element list = (Element) lists.item(0);
		Set<String> subSetIds = new HashSet<String>();
		Set<String> folderIds = new HashSet<String>();
		// submission sets and folders are classified by a top-level or a nested classification
		NodeList cls = list.getElementsByTagNameNS(RIM_NS, "Classification");
		for (int i = 0; i < cls.getLength(); i++)
		{
			Element c = (Element) cls.item(i);
			if (XdsSubSet.CLASSIFICATION_NODE.equals(c.getAttribute("classificationNode")))
				subSetIds.add(c.getAttribute("classifiedObject"));
			if (XdsFolder.CLASSIFICATION_NODE.equals(c.getAttribute("classificationNode")))
				folderIds.add(c.getAttribute("classifiedObject"));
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
					else if (folderIds.contains(e.getAttribute("id"))) folders.add(new XdsFolder(e));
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
	public XdsDocs getDocs()
	{
		return docs;
	}

	/**
	 * The submission sets, in message order.
	 */
	public XdsSubSets getSubSets()
	{
		return subSets;
	}

	/**
	 * The folders, in message order.
	 */
	public XdsFolders getFodlers()
	{
		return folders;
	}

	/**
	 * The associations, in message order.
	 */
	public XdsAssocs getAssocs()
	{
		return assocs;
	}
}
