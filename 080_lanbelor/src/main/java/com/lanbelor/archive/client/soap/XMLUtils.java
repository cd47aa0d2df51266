package com.lanbelor.archive.client.soap;

import com.lanbelor.xml.writer.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers for building and reading SOAP messages with the DOM. Prefix constants end in a
 * colon, so prefix + name is already a qualified name. For example, "ns2:" + "documentPk" gives
 * "ns2:documentPk", and the empty addressing prefix gives an unprefixed name. Lookups match on
 * namespace URI and local name, never on prefix.
 */
public class XMLUtils {
	/** The default soap envelope namespace */
	public static final String ENVELOPE_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";
	/** The default soap envelope namespace prefix */
	public static final String ENVELOPE_NAMESPACE_PREFIX = "soapenv:";
	/** The default ws-addressing namespace */
	public static final String ADDRESSING_NAMESPACE = "http://www.w3.org/2005/08/addressing";
	/** The default ws-addressing namespace prefix */
	public static final String ADDRESSING_NAMESPACE_PREFIX = "";
	/** The default wsse namespace */
	public static final String WSSE_NAMESPACE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	/** The default wsse prefix */
	public static final String WSSE_PREFIX = "wsse:";
	/** The default wsu namespace */
	public static final String WSU_NAMESPACE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	/** The default wsu prefix */
	public static final String WSU_PREFIX = "wsu:";
	/** The default xsi namespace */
	public static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
	/** The default xsi namespace prefix */
	public static final String XSI_NAMESPACE_PREFIX = "xsi:";
	/** The default icoserve namespace */
	public static final String ICOSERVE_NAMESPACE = "http://www.icoserve.com/types";
	/** The default icoserve namespace prefix */
	public static final String ICOSERVE_NAMESPACE_PREFIX = "ns2:";

	/**
	 * Creates an element with a given name and a text content.
	 * Uses a default namespace and prefix.
	 * 
	 * @param parentDocument the document that creates the element
	 * @param name the name of element
	 * @param content the content of the element
	 * 
	 * @return the element
	 */
	public static Element createElement(final Document parentDocument, final String name, final String content) {
		return XMLUtils.createElement(parentDocument, name, ICOSERVE_NAMESPACE, ICOSERVE_NAMESPACE_PREFIX, content);
	}

	/**
	 * Creates an element with a given name, namespace, namespace prefix and a text content.
	 * A null content yields an xsi:nil element.
	 * 
	 * @param parentDocument the document that creates the element
	 * @param name the name of element
	 * @param uri the namespace
	 * @param prefix the prefix
	 * @param content the content of the element
	 * 
	 * @return the element
	 */
	public static Element createElement(final Document parentDocument, final String name, final String uri, final String prefix, final String content) {
		// prefix must end in a colon or be empty, since it is joined to name without a separator.
		Element ret = parentDocument.createElementNS(uri, prefix + name);
		if (content != null) {
			ret.setTextContent(content);
		}
		else {
			// "1" is a valid xsd:boolean true, the same as "true".
			ret.setAttributeNS(XSI_NAMESPACE, XSI_NAMESPACE_PREFIX + "nil", "1");
		}
		return ret;
	}

	/**
	 * Creates a null element with the default namespace and prefix.
	 * 
	 * @param parentDocument the document that creates the element
	 * @param name the name of element
	 * 
	 * @return the element
	 */
	public static Element createNullElement(final Document parentDocument, final String name) {
		// The prefix is added here because the three-argument overload expects a qualified name.
		return XMLUtils.createNullElement(parentDocument, ICOSERVE_NAMESPACE_PREFIX + name, ICOSERVE_NAMESPACE);
	}

	/**
	 * Creates a null element with the specified namespace.
	 * 
	 * @param parentDocument the document that creates the element
	 * @param name the qualified name of element
	 * @param uri the namespace
	 * 
	 * @return the element
	 */
	public static Element createNullElement(final Document parentDocument, final String name, final String uri) {
		final Element ret = parentDocument.createElementNS(uri, name);
		ret.setAttributeNS(XSI_NAMESPACE, XSI_NAMESPACE_PREFIX + "nil", "1");
		return ret;
	}

	/**
	 * Gets the first child element of a given name.
	 * Uses the default iCoserve namespace.
	 * 
	 * @param parent the parent element
	 * @param nodeName the name of child
	 * 
	 * @return the child element or null if not found
	 */
	public static Element getFirstChildElement(final Element parent, final String nodeName) {
		return XMLUtils.getFirstChildElement(parent, nodeName, ICOSERVE_NAMESPACE);
	}

	/**
	 * Gets the first child element of given name and namespace.
	 * 
	 * @param parent the parent element
	 * @param nodeName the name of element
	 * @param uri the namespace of element
	 * 
	 * @return the element or null, if the element is not found
	 */
	public static Element getFirstChildElement(final Element parent, final String nodeName, final String uri) {
		Element ret = null; // the return variable
		if (parent != null) {
			final NodeList childs = parent.getChildNodes(); // parent childs
			for (int i = 0; i < childs.getLength(); i++) {
				final Node child = childs.item(i); // parent child
				// Only direct children are searched. The namespace is checked before getLocalName,
				// which is null for nodes created without namespace support. A null uri never
				// matches.
				if ((child instanceof Element) && (child.getNamespaceURI() != null) && (child.getNamespaceURI().equals(uri)) && (child.getLocalName().equals(nodeName))) {
					ret = (Element) child;
					// The first match in document order wins; later siblings with the same name
					// are ignored.
					break;
				}
			}
		}
		return ret; // return the child of parent
	}

	/**
	 * Gets all child elements of given name.
	 * Uses the default iCoserve namespace.
	 * 
	 * @param parent the parent element
	 * @param nodeName the name of child
	 * 
	 * @return list of elements or null, if the parent is null
	 */
	public static List<Element> getChildElements(final Element parent, final String nodeName) {
		return XMLUtils.getChildElements(parent, nodeName, ICOSERVE_NAMESPACE);
	}

	/**
	 * Gets all child elements with given name and namespace.
	 * 
	 * @param parent the parent element
	 * @param nodeName the name of element
	 * @param uri the namespace of element
	 * 
	 * @return the list of elements or null, if the parent is null
	 */
	public static List<Element> getChildElements(final Element parent, final String nodeName, final String uri) {
		List<Element> ret = null; // the return variable
		if (parent != null) {
			// A present parent always yields a list, which is empty when nothing matches. Null
			// comes back only for a null parent.
			ret = new ArrayList<>(); // init the return list
			final NodeList childs = parent.getChildNodes(); // parent childs
			for (int i = 0; i < childs.getLength(); i++) {
				final Node child = childs.item(i); // parent child
				if ((child instanceof Element) && (child.getNamespaceURI() != null) && (child.getNamespaceURI().equals(uri)) && (child.getLocalName().equals(nodeName))) {
					ret.add((Element) child); // copy child to the list
				}
			}
		}
		return ret; // return list of childs
	}

	/**
	 * Gets a child of a given parent element detected by a list of its descendants.
	 * 
	 * @param parent the parent element
	 * @param nodeNames list of (namespace, name) pairs of the descendants
	 * 
	 * @return the child of parent or null, if not found or nodeNames or parent are null
	 */
	public static Element getChildElement(final Element parent, final ArrayList<AbstractMap.SimpleEntry<String, String>> nodeNames) {
		Element ret = null; // the return variable
		if ((nodeNames != null) && (parent != null)) {
			// Each entry goes one level deeper, with the key as namespace and the value as local
			// name. An empty nodeNames returns parent itself.
			ret = parent; // start search from parent
			for (AbstractMap.SimpleEntry<String, String> entry : nodeNames) {
				// Once a step finds nothing, ret stays null for all remaining entries.
				if (ret != null) {
					// get the target child
					ret = getFirstChildElement(ret, entry.getValue(), entry.getKey());
				}
			}
		}
		return ret; // return a child
	}

	/**
	 * Extracts an element content from the given parent tag using the default iCoserve namespace.
	 * 
	 * @param parent the parent element
	 * @param name the extracted tag's name
	 * 
	 * @return the content or null, if parent or name is null or the parent has no <name> tag
	 */
	public static String extractElementContent(final Element parent, final String name) {
		return XMLUtils.extractElementContent(parent, name, ICOSERVE_NAMESPACE);
	}
	
	/**
	 * Extracts an element content from the given parent tag.
	 * 
	 * @param parent the parent element
	 * @param name the extracted tag's name
	 * @param uri the element's namespace
	 * 
	 * @return the element content or null, if a given parent or name is null or the parent has no <name> tag of the given namespace
	 */
	public static String extractElementContent(final Element parent, final String name, final String uri) {
		String ret = null;
		if ((name != null) && (parent != null)) {
			// get the element
			final Element element = getFirstChildElement(parent, name, uri);
			if (element != null) {
				// extract the content
				ret = element.getTextContent();
			}
		}
		return ret;
	}
	
	/**
	 * Serializes a document to XML bytes.
	 * 
	 * @param doc the document to serialize
	 * @return the serialized bytes or null, if the document is null
	 * @throws IOException if the serialization fails
	 */
	public static byte[] serialize(final Document doc) throws IOException {
		byte[] ret = null;
		if (doc != null) {
			try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
		        new XmlSerializer().serialize(doc, baos);
				// The bytes are read only after serialize has returned, so they hold the whole
				// document. A null doc returns null, not an empty array.
				ret = baos.toByteArray();
			}
		}
		return ret;
	}
}
