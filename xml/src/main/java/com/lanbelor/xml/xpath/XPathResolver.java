package com.lanbelor.xml.xpath;

import java.util.function.Function;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Evaluates XPath expressions on DOM documents with a namespace context, using the JDK's XPath
 * engine or, when asked for, Saxon's (net.sf.saxon.xpath.XPathFactoryImpl, which must then be on
 * the class path).
 */
public class XPathResolver
{
	private static final String SAXON_FACTORY = "net.sf.saxon.xpath.XPathFactoryImpl";

	private NamespaceContext namespace_context = null;

	private boolean use_saxon = false;

	public XPathResolver(NamespaceContext namespace_context)
	{
		this.namespace_context = namespace_context;
	}

	public void setUseSaxon(boolean use_saxon)
	{
		this.use_saxon = use_saxon;
	}

	/**
	 * Replaces the value of every node the path selects (attribute or text value, or the text
	 * content of an element) with the value the update function returns for its old value.
	 */
	public void updateContent(Document document, String path, Function<String, String> update) throws XPathExpressionException, XPathFactoryConfigurationException
	{
		NodeList nodes = (NodeList) newXPath().evaluate(path, document, XPathConstants.NODESET);
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				node.setTextContent(update.apply(node.getTextContent()));
			}
			else
			{
				node.setNodeValue(update.apply(node.getNodeValue()));
			}
		}
	}

	private XPath newXPath() throws XPathFactoryConfigurationException
	{
		XPathFactory factory = use_saxon
				? XPathFactory.newInstance(XPathFactory.DEFAULT_OBJECT_MODEL_URI, SAXON_FACTORY, XPathResolver.class.getClassLoader())
				: XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		if (namespace_context != null)
			xpath.setNamespaceContext(namespace_context);
		return xpath;
	}
}
