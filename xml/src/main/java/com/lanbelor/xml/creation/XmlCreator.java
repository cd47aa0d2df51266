package com.lanbelor.xml.creation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static helpers to create DOM documents and to add elements, attributes and copied nodes.
 */
public class XmlCreator
{
	/**
	 * Creates a document with an empty root element of the given name.
	 */
	public static Document createDocument(String root_name) throws ParserConfigurationException
	{
		Document document = getBuilder().newDocument();
		document.appendChild(document.createElement(root_name));
		return document;
	}

	/**
	 * Parses the XML bytes into a namespace aware document.
	 */
	public static Document createDocument(byte[] xml) throws ParserConfigurationException, SAXException, IOException
	{
		return createDocument(new ByteArrayInputStream(xml));
	}

	/**
	 * Parses the XML stream into a namespace aware document.
	 */
	public static Document createDocument(InputStream in) throws ParserConfigurationException, SAXException, IOException
	{
		return getBuilder().parse(in);
	}

	/**
	 * Creates a document whose root element lies in the given namespace.
	 */
	public static Document createDocumentWithNS(String root_name, String namespace) throws ParserConfigurationException
	{
		Document document = getBuilder().newDocument();
		document.appendChild(document.createElementNS(namespace, root_name));
		return document;
	}

	/**
	 * Creates a document whose root element is prefix:root_name in the given namespace.
	 */
	public static Document createDocumentWithNS(String root_name, String prefix, String namespace) throws ParserConfigurationException
	{
		return createDocumentWithNS(prefix + ":" + root_name, namespace);
	}

	/**
	 * Returns a new document holding a deep copy of the element as its root.
	 */
	public static Document convertDocument(Element element) throws ParserConfigurationException
	{
		Document document = getBuilder().newDocument();
		document.appendChild(document.importNode(element, true));
		return document;
	}

	public static void addAttribute(Element element, String name, String value)
	{
		element.setAttribute(name, value);
	}

	public static void addAttributeNS(Element element, String namespace, String qualified_name, String value)
	{
		element.setAttributeNS(namespace, qualified_name, value);
	}

	/**
	 * Appends a new element with the given name to the parent, in the default namespace in scope at the
	 * parent (none where none is declared), as the element would be if written there as text.
	 */
	public static Node appendElement(Node parent, String name)
	{
		return parent.appendChild(getDocument(parent).createElementNS(parent.lookupNamespaceURI(null), name));
	}

	public static Element appendElementNS(Node parent, String namespace, String qualified_name)
	{
		return (Element) parent.appendChild(getDocument(parent).createElementNS(namespace, qualified_name));
	}

	/**
	 * Appends a new element in the namespace with the given text content.
	 */
	public static Element appendElementNS(Node parent, String namespace, String qualified_name, String text)
	{
		Element element = appendElementNS(parent, namespace, qualified_name);
		element.setTextContent(text);
		return element;
	}

	/**
	 * Appends a new element in the namespace carrying one attribute.
	 */
	public static Element appendElementNS(Node parent, String namespace, String qualified_name, String attribute, String value)
	{
		Element element = appendElementNS(parent, namespace, qualified_name);
		element.setAttribute(attribute, value);
		return element;
	}

	/**
	 * Inserts a new element in the namespace before the given child (at the end if it is null).
	 */
	public static Element appendElementNSBefore(Node parent, Node before, String namespace, String qualified_name)
	{
		return (Element) parent.insertBefore(getDocument(parent).createElementNS(namespace, qualified_name), before);
	}

	public static void removeChildren(Node node)
	{
		while (node.getFirstChild() != null)
		{
			node.removeChild(node.getFirstChild());
		}
	}

	/**
	 * Copies all attributes of the source element onto the target element.
	 */
	public static void copyAttributes(Element source, Element target)
	{
		NamedNodeMap attributes = source.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Node attribute = attributes.item(i);
			if (attribute.getNamespaceURI() != null)
			{
				target.setAttributeNS(attribute.getNamespaceURI(), attribute.getNodeName(), attribute.getNodeValue());
			}
			else
			{
				target.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
			}
		}
	}

	/**
	 * Appends copies of the root children of the source document with the given name.
	 */
	public static void appendNodes(Node parent, Document source, String name)
	{
		appendNodesBefore(parent, null, source, name);
	}

	/**
	 * Inserts copies of the root children of the source document with the given name before the
	 * given child (at the end if it is null).
	 */
	public static void appendNodesBefore(Node parent, Node before, Document source, String name)
	{
		for (Node child = source.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (isNamed(child, name))
			{
				parent.insertBefore(getDocument(parent).importNode(child, true), before);
			}
		}
	}

	/**
	 * Appends a copy of the first root child of the source document with the given name.
	 */
	public static void appendNode(Node parent, Document source, String name)
	{
		for (Node child = source.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (isNamed(child, name))
			{
				parent.appendChild(getDocument(parent).importNode(child, true));
				return;
			}
		}
	}

	/**
	 * Appends copies of all nodes of the list; with a delimiter, a text node holding it is put
	 * between the parent's existing content and each appended node.
	 */
	public static void appendNodes(Node parent, NodeList nodes, String delimiter)
	{
		Document document = getDocument(parent);
		int length = nodes.getLength();
		for (int i = 0; i < length; i++)
		{
			if (delimiter != null && parent.hasChildNodes())
			{
				parent.appendChild(document.createTextNode(delimiter));
			}
			parent.appendChild(document.importNode(nodes.item(i), true));
		}
	}

	private static boolean isNamed(Node node, String name)
	{
		if (node.getNodeType() != Node.ELEMENT_NODE)
		{
			return false;
		}
		String local_name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
		return local_name.equals(name) || node.getNodeName().equals(name);
	}

	private static Document getDocument(Node node)
	{
		return node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node : node.getOwnerDocument();
	}

	private static DocumentBuilder getBuilder() throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		return factory.newDocumentBuilder();
	}
}
