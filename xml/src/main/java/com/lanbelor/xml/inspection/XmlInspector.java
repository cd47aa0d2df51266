package com.lanbelor.xml.inspection;

import com.lanbelor.xml.inspection.data.CNode;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Finds elements, attributes and text in a DOM tree by element name. Names are compared by local
 * name (a prefix is ignored); the variants with a namespace also compare the namespace URI. The
 * searches go through all descendants of the given element (not the element itself) in document
 * order, so the "first" element is the first in the document. A null start element finds nothing.
 * <p>
 * The searches with a recursive flag: true (the default) also searches below an element found,
 * false collects an element found but not the same name nested inside it.
 * <p>
 * Values of attributes and text are never null: a missing element or attribute gives "".
 */
public class XmlInspector {

	private XmlInspector() {
	}

	//// SINGLE ELEMENTS ////////////////////////////////////////////////////

	/**
	 * The first descendant element with this name, or null.
	 */
	public static Element getSpecificElementByName(Element elemParent, String strName) {
		return first(elemParent, strName, null, null, null, null);
	}

	/**
	 * The first descendant element with this name, or null (the first is the same either way).
	 */
	public static Element getSpecificElementByName(Element elemParent, String strName, boolean bRecursive) {
		return first(elemParent, strName, null, null, null, null);
	}

	/**
	 * The first descendant element with this name in the namespace, or null.
	 */
	public static Element getSpecificElementByName(Element elemParent, String strName, String strNamespace) {
		return first(elemParent, strName, strNamespace, null, null, null);
	}

	/**
	 * As {@link #getSpecificElementByName(Element, String, String)} (the first is the same with or
	 * without recursion).
	 */
	public static Element getSpecificElementByName(Element elemParent, String strName, String strNamespace, boolean bRecursive) {
		return first(elemParent, strName, strNamespace, null, null, null);
	}

	/**
	 * The first descendant element with this name whose parent element has the parent name, or null.
	 */
	public static Element getSpecificElementByNameAndParent(Element elemParent, String strParentName, String strName) {
		return first(elemParent, strName, null, strParentName, null, null);
	}

	/**
	 * As {@link #getSpecificElementByNameAndParent(Element, String, String)} (the first is the same
	 * with or without recursion).
	 */
	public static Element getSpecificElementByNameAndParent(Element elemParent, String strParentName, String strName, boolean bRecursive) {
		return first(elemParent, strName, null, strParentName, null, null);
	}

	/**
	 * The first descendant element with this name in the namespace whose parent element, in the same
	 * namespace, has the parent name, or null.
	 */
	public static Element getSpecificElementByNameAndParent(Element elemParent, String strParentName, String strName, String strNamespace) {
		return first(elemParent, strName, strNamespace, strParentName, null, null);
	}

	/**
	 * The first descendant element with this name, whose parent element has the parent name and whose
	 * attribute has the value, or null.
	 */
	public static Element getSpecificElementByNameAndParentAndAttribute(Element elemParent, String strParentName, String strName, String strAttribute, String strValue) {
		return first(elemParent, strName, null, strParentName, strAttribute, strValue);
	}

	/**
	 * The first descendant element (of any name) whose attribute has the value, or null (the first is
	 * the same with or without recursion).
	 */
	public static Element getSpecificElementByAttribute(Element elemParent, String strAttribute, String strValue, boolean bRecursive) {
		return first(elemParent, null, null, null, strAttribute, strValue);
	}

	//// LISTS OF ELEMENTS //////////////////////////////////////////////////

	/**
	 * Adds every descendant element with this name to the list; without recursion not the ones
	 * nested in an element found.
	 */
	public static void getSpecificElementsByName(List<? super Element> objList, Element elemParent, String strName, boolean bRecursive) {
		collect(objList, elemParent, strName, null, null, null, null, bRecursive);
	}

	/**
	 * Adds the elements the node pattern reaches from the element (which its first step names) to the
	 * list, in document order.
	 */
	public static void compareNodes(List<? super Element> objList, Element elemStart, CNode objNode) {
		objList.addAll(objNode.find(elemStart));
	}

	/**
	 * Adds every descendant element with this name to the list.
	 */
	public static void getSpecificElementsByName(List<? super Element> objList, Element elemParent, String strName) {
		collect(objList, elemParent, strName, null, null, null, null, true);
	}

	/**
	 * Adds every descendant element with this name in the namespace to the list.
	 */
	public static void getSpecificElementsByName(List<? super Element> objList, Element elemParent, String strName, String strNamespace) {
		collect(objList, elemParent, strName, strNamespace, null, null, null, true);
	}

	/**
	 * Adds every descendant element with this name whose parent element has the parent name to the
	 * list.
	 */
	public static void getSpecificElementsByNameAndParent(List<? super Element> objList, Element elemParent, String strParentName, String strName, boolean bRecursive) {
		collect(objList, elemParent, strName, null, strParentName, null, null, bRecursive);
	}

	/**
	 * Adds every descendant element with this name that carries the value in the attribute to the
	 * list. The attribute is an XML attribute of the element or, as HL7 v3 writes its attributes of
	 * type II (templateId, id), a child element of that name whose root is the value: ("organizer",
	 * "templateId", "1.3.6.1.4.1.19376.1.3.1.1") finds &lt;organizer&gt;&lt;templateId
	 * root="1.3.6.1.4.1.19376.1.3.1.1"/&gt;.
	 */
	public static void getSpecificElementsByNameAndAttribute(List<? super Element> objList, Element elemParent, String strName, String strAttribute, String strValue, boolean bRecursive) {
		collect(objList, elemParent, strName, null, null, strAttribute, strValue, bRecursive);
	}

	//// VALUES /////////////////////////////////////////////////////////////

	/**
	 * The value of the attribute, or "" when the node or the attribute is missing.
	 */
	public static String getAttributeValue(Node objNode, String strAttribute) {
		if (!(objNode instanceof Element) || !((Element) objNode).hasAttribute(strAttribute))
			return "";
		return ((Element) objNode).getAttribute(strAttribute);
	}

	/**
	 * The attribute's value as boolean ("true" or "false", case ignored), the default when the
	 * attribute is missing or holds something else.
	 */
	public static boolean getAttributeBooleanValue(Node objNode, String strAttribute, boolean bDefault) {
		String value = getAttributeValue(objNode, strAttribute).trim();
		if (value.equalsIgnoreCase("true"))
			return true;
		if (value.equalsIgnoreCase("false"))
			return false;
		return bDefault;
	}

	/**
	 * True when the element holds a child element or text that is not blank.
	 */
	public static boolean hasContent(Element elem) {
		for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element || (child.getNodeType() != Node.COMMENT_NODE && child.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE && !child.getTextContent().trim().isEmpty()))
				return true;
		}
		return false;
	}

	/**
	 * True when the node is an element with this attribute (empty or not).
	 */
	public static boolean hasSpecificAttribute(Node objNode, String strAttribute) {
		return objNode instanceof Element && ((Element) objNode).hasAttribute(strAttribute);
	}

	/**
	 * The text content of the first descendant element with this name, or "".
	 */
	public static String getContentByElementName(Element elemParent, String strName) {
		Element elem = getSpecificElementByName(elemParent, strName);
		return elem != null ? elem.getTextContent() : "";
	}

	/**
	 * The text content of the first descendant element with this name in the namespace, or "".
	 */
	public static String getContentByElementNameNS(Element elemParent, String strName, String strNamespace) {
		Element elem = getSpecificElementByName(elemParent, strName, strNamespace);
		return elem != null ? elem.getTextContent() : "";
	}

	/**
	 * The value of the attribute of the first child element (direct child) with this name, or "".
	 */
	public static String getAttributeValueFromChildByNameAndAttribute(Element elemParent, String strChildName, String strAttribute) {
		if (elemParent == null)
			return "";
		for (Node child = elemParent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && strChildName.equals(localName(child)))
				return getAttributeValue(child, strAttribute);
		}
		return "";
	}

	//// SEARCH /////////////////////////////////////////////////////////////

	private static Element first(Element elemParent, String strName, String strNamespace, String strParentName, String strAttribute, String strValue) {
		List<Element> found = new ArrayList<Element>();
		collect(found, elemParent, strName, strNamespace, strParentName, strAttribute, strValue, false);
		return found.isEmpty() ? null : found.get(0);
	}

	private static void collect(List<? super Element> objList, Node parent, String strName, String strNamespace, String strParentName, String strAttribute, String strValue, boolean bRecursive) {
		if (parent == null)
			return;
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (!(child instanceof Element))
				continue;
			boolean match = matches((Element) child, strName, strNamespace, strParentName, strAttribute, strValue);
			if (match)
				objList.add((Element) child);
			if (!match || bRecursive)
				collect(objList, child, strName, strNamespace, strParentName, strAttribute, strValue, bRecursive);
		}
	}

	private static boolean matches(Element elem, String strName, String strNamespace, String strParentName, String strAttribute, String strValue) {
		if ((strName != null && !strName.equals(localName(elem))) || (strNamespace != null && !strNamespace.equals(elem.getNamespaceURI())))
			return false;
		if (strParentName != null) {
			Node parent = elem.getParentNode();
			if (!(parent instanceof Element) || !strParentName.equals(localName(parent)) || (strNamespace != null && !strNamespace.equals(parent.getNamespaceURI())))
				return false;
		}
		if (strAttribute != null) {
			if (elem.hasAttribute(strAttribute))
				return elem.getAttribute(strAttribute).equals(strValue);
			for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element && strAttribute.equals(localName(child)) && strValue.equals(((Element) child).getAttribute("root")))
					return true;
			}
			return false;
		}
		return true;
	}

	private static String localName(Node node) {
		if (node.getLocalName() != null)
			return node.getLocalName();
		String name = node.getNodeName();
		int colon = name.indexOf(':');
		return colon >= 0 ? name.substring(colon + 1) : name;
	}
}
