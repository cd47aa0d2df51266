package com.lanbelor.xml.parser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a message element: the attributes of its root (named by the enum E) and its descendant
 * elements by namespace and name.
 */
public class XmlParser<E extends Enum<E>>
{
	private final Element rootElement;

	public XmlParser(Element rootElement) throws Exception
	{
		if (rootElement == null)
			throw new Exception("no root element to parse");
		this.rootElement = rootElement;
	}

	/**
	 * @return the root's attribute of this name, null when it is absent
	 */
	public String getValue(E attribute)
	{
		if (!rootElement.hasAttribute(attribute.toString()))
			return null;
		return rootElement.getAttribute(attribute.toString());
	}

	/**
	 * @return the descendant elements of the root with this namespace and name, in document order
	 */
	public NodeList getElementsByTagName(String namespace, Enum<?> nodeName)
	{
		return rootElement.getElementsByTagNameNS(namespace, nodeName.toString());
	}

	/**
	 * @return the first descendant element of the root with this namespace and name, null when there is none
	 */
	public Element getElementByTagName(String namespace, Enum<?> nodeName)
	{
		NodeList list = getElementsByTagName(namespace, nodeName);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}
}
