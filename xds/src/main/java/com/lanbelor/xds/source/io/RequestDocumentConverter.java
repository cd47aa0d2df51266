/*
 * Builds a fresh DOM of a SubmitObjectsRequest in the other ebXML registry version by walking the
 * source tree once and recreating each element under the target namespace. convert first maps
 * every package id classified as submission set or folder to that node. It then copies the root,
 * recursing through copyChildren and copy, which reorder children, rename object lists, rewrite
 * association types, adjust objectType and, for 3.0, fill in missing ids and back references. The
 * target document and the package map are instance fields filled by convert.
 */
package com.lanbelor.xds.source.io;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Copies a SubmitObjectsRequest from one ebXML registry version to the other (2.1 and 3.0): the
 * namespaces, the name of the object list, the order of Name/Description and Slots, the association
 * types and, for 3.0, the ids and references that 3.0 requires. In 2.1 a submission set's or
 * folder's RegistryPackage also carries its classification node as objectType; in 3.0 only the
 * Classification does.
 */
class RequestDocumentConverter
{
	static final String	RS2_NS			= "urn:oasis:names:tc:ebxml-regrep:registry:xsd:2.1";
	static final String	RIM2_NS			= "urn:oasis:names:tc:ebxml-regrep:rim:xsd:2.1";
	static final String	LCM3_NS			= "urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0";
	static final String	RIM3_NS			= "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	static final String	HAS_MEMBER3		= "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember";
	static final String	IHE_ASSOCIATION	= "urn:ihe:iti:2007:AssociationType:";
	/**
	 * Classification nodes marking a RegistryPackage as submission set or folder.
	 */
	static final String	SUBMISSION_SET	= "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd";
	static final String	FOLDER			= "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2";

	private final boolean	toV3;
	private Document		target;
	/**
	 * Package id to its submission-set or folder node, read by copy to set or drop objectType.
	 */
	private Map<String, String>	packageNodes	= new HashMap<String, String>();

	RequestDocumentConverter(boolean toV3)
	{
		this.toV3 = toV3;
	}

	Document convert(Document source) throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		target = factory.newDocumentBuilder().newDocument();
		Element root = source.getDocumentElement();
		// Every Classification at any depth and in any namespace, so both source versions are
		// matched.
		NodeList classifications = root.getElementsByTagNameNS("*", "Classification");
		for(int i = 0; i < classifications.getLength(); i++)
		{
			Element c = (Element) classifications.item(i);
			String node = c.getAttribute("classificationNode");
			if(SUBMISSION_SET.equals(node) || FOLDER.equals(node))
				packageNodes.put(c.getAttribute("classifiedObject").length() != 0 ? c.getAttribute("classifiedObject")
						: ((Element) c.getParentNode()).getAttribute("id"), node);
		}
		// The 3.0 root takes the lcm prefix; the 2.1 root is unprefixed.
		Element sor = toV3 ? target.createElementNS(LCM3_NS, "lcm:SubmitObjectsRequest") : target.createElementNS(RS2_NS, "SubmitObjectsRequest");
		target.appendChild(sor);
		copyAttributes(root, sor);
		copyChildren(root, sor);
		return target;
	}

	private void copyChildren(Element from, Element to)
	{
		// Children matched here go first and keep their relative order; all others follow, also in
		// order. For 3.0 that moves Slots ahead, for 2.1 Name and Description.
		List<Element> first = new ArrayList<Element>();
		List<Node> rest = new ArrayList<Node>();
		for(Node n = from.getFirstChild(); n != null; n = n.getNextSibling())
		{
			String name = localName(n);
			// 3.0 puts Slots before Name and Description, 2.1 after them
			if(n instanceof Element && (toV3 ? "Slot".equals(name) : "Name".equals(name) || "Description".equals(name)))
				first.add((Element) n);
			else
				rest.add(n);
		}
		for(Element e : first)
			to.appendChild(copy(e, to));
		for(Node n : rest)
		{
			Node copy = copy(n, to);
			if(copy != null)
				to.appendChild(copy);
		}
	}

	private Node copy(Node n, Element parent)
	{
		// Returns the element copy, a text node for text or CDATA, or null for other nodes, which
		// copyChildren then drops.
		if(n instanceof Element)
		{
			Element from = (Element) n;
			String name = localName(from);
			if("RegistryObjectList".equals(name) || "LeafRegistryObjectList".equals(name))
				name = toV3 ? "RegistryObjectList" : "LeafRegistryObjectList";
			Element to = toV3 ? target.createElementNS(RIM3_NS, "rim:" + name) : target.createElementNS(RIM2_NS, name);
			copyAttributes(from, to);
			if("Association".equals(name))
				to.setAttribute("associationType", associationType(from.getAttribute("associationType")));
			if("RegistryPackage".equals(name))
			{
				String node = packageNodes.get(from.getAttribute("id"));
				// For 3.0 objectType is removed only when it equals the package's node; for 2.1
				// the node is always written.
				if(toV3 && node != null && node.equals(to.getAttribute("objectType")))
					to.removeAttribute("objectType");
				else if(!toV3 && node != null)
					to.setAttribute("objectType", node);
			}
			if(toV3)
			{
				if("ExternalIdentifier".equals(name) || "Classification".equals(name) || "Association".equals(name))
					if(to.getAttribute("id").length() == 0)
						to.setAttribute("id", "urn:uuid:" + UUID.randomUUID());
				// The back reference is the id of the enclosing copied element, for nested
				// elements that leave it out.
				if("ExternalIdentifier".equals(name) && to.getAttribute("registryObject").length() == 0)
					to.setAttribute("registryObject", parent.getAttribute("id"));
				if("Classification".equals(name) && to.getAttribute("classifiedObject").length() == 0)
					to.setAttribute("classifiedObject", parent.getAttribute("id"));
			}
			copyChildren(from, to);
			return to;
		}
		if(n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
			return target.createTextNode(n.getNodeValue());
		return null;
	}

	private String associationType(String type)
	{
		// E.g. "urn:ihe:iti:2007:AssociationType:RPLC" becomes "RPLC" for 2.1 and the IHE urn
		// again for 3.0; a value without a colon is kept whole.
		String shortType = type.substring(type.lastIndexOf(':') + 1);
		if(!toV3)
			return shortType;
		return "HasMember".equals(shortType) ? HAS_MEMBER3 : IHE_ASSOCIATION + shortType;
	}

	private static void copyAttributes(Element from, Element to)
	{
		NamedNodeMap attributes = from.getAttributes();
		for(int i = 0; i < attributes.getLength(); i++)
		{
			Attr a = (Attr) attributes.item(i);
			// Namespace declarations are skipped; createElementNS gives the copied elements their
			// namespaces.
			if(a.getName().startsWith("xmlns"))
				continue;
			// Attributes are set by local name without namespace, so a source prefix is dropped.
			to.setAttribute(a.getLocalName() != null ? a.getLocalName() : a.getName(), a.getValue());
		}
	}

	private static String localName(Node n)
	{
		String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
		// Drops any prefix; with no colon, indexOf gives -1 and the whole name is kept.
		return name.substring(name.indexOf(':') + 1);
	}
}
