package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsTag;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueObj;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads parts of XDS messages that are not metadata attributes of one object: all the slots of an
 * object, the slots of an author classification, the references of a Delete Document Set request
 * and the documents of a Remove Documents request.
 */
public class XdsObjectReader
{
	public static final String RIM_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	public static final String XDSB_NS = "urn:ihe:iti:xds-b:2007";

	private static final XdsTag<XdsValueObj<List<XdsValueStringList>>> T_ALL_SLOTS = XdsTag.allSlots("allSlots");

	/**
	 * All the slots of the object, each with its slot element; null when it has none.
	 */
	public static XdsValueObj<List<XdsValueStringList>> getAllSlots(XdsObjBase obj)
	{
		try
		{
			return T_ALL_SLOTS.read(obj, false);
		}
		catch (SException e)
		{
			return null; // not mandatory: never thrown
		}
	}

	/**
	 * The values of the slot of this name of the author classification (authorPerson,
	 * authorInstitution, ...); null when the classification has no such slot.
	 */
	public static ArrayList<String> getAuthorSlotMultiValue(XdsObjBase obj, XdsValueClassification author, String slotName)
	{
		if (!(author.getXmlRef() instanceof Element)) return null;
		XdsValueStringList v = XdsTag.slotValueList((Element) author.getXmlRef(), slotName);
		return v != null ? new ArrayList<String>(v.value()) : null;
	}

	/**
	 * The ids of the object references of the request (rim:ObjectRefList of a Delete Document Set
	 * request), in request order.
	 */
	public static List<String> getObjectRefs(Element body)
	{
		List<String> list = new ArrayList<String>();
		if (body == null) return list;
		NodeList refs = body.getElementsByTagNameNS(RIM_NS, "ObjectRef");
		for (int i = 0; i < refs.getLength(); i++)
			list.add(((Element) refs.item(i)).getAttribute("id"));
		return list;
	}

	/**
	 * The documents of a Remove Documents request: document unique id to repository unique id, in
	 * request order.
	 */
	public static Map<String, String> getDeleteDocumentRequests(Element body)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (body == null) return map;
		NodeList rqs = body.getElementsByTagNameNS(XDSB_NS, "DocumentRequest");
		for (int i = 0; i < rqs.getLength(); i++)
		{
			Element rq = (Element) rqs.item(i);
			map.put(child(rq, "DocumentUniqueId"), child(rq, "RepositoryUniqueId"));
		}
		return map;
	}

	/**
	 * The elements below the element (at any depth, in document order) whose name contains this
	 * name.
	 */
	public static ArrayList<Node> getElementByName(Element parent, String name)
	{
		ArrayList<Node> list = new ArrayList<Node>();
		NodeList nl = parent.getElementsByTagName("*");
		for (int i = 0; i < nl.getLength(); i++)
			if (nl.item(i).getNodeName().contains(name)) list.add(nl.item(i));
		return list;
	}

	/**
	 * The slot when it has this name, else null.
	 */
	public static Element getSpecifiedSlot(Element slot, String name)
	{
		return name.equals(slot.getAttribute("name")) ? slot : null;
	}

	static String child(Element parent, String localName)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && localName.equals(n.getLocalName())) return n.getTextContent().trim();
		return null;
	}
}
