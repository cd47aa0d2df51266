/*
 * Evaluates XPath expressions with Saxon's XPath factory against the context node and namespace
 * context given at construction. A new XPath is built on every call.
 */
package com.lanbelor.xml.xpath;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Node;

/**
 * Evaluates XPath 2.0 expressions (Saxon) on a node.
 */
public class SaxonXPathResolver
{
	private final Node context;
	private final NamespaceContext namespaceContext;

	public SaxonXPathResolver(Node context, NamespaceContext namespaceContext)
	{
		this.context = context;
		this.namespaceContext = namespaceContext;
	}

	/**
	 * The value of the expression as the type (String, Double, Boolean, Node); an empty string
	 * result gives null.
	 */
	public <T> T resolveSingleValue(String expression, XPathVariableResolver variables, Class<T> type) throws XPathExpressionException
	{
		XPath xpath = new net.sf.saxon.xpath.XPathFactoryImpl().newXPath();
		if (namespaceContext != null)
			xpath.setNamespaceContext(namespaceContext);
		if (variables != null)
			xpath.setXPathVariableResolver(variables);
		// Double asks for NUMBER, Boolean for BOOLEAN and Node for NODE, and any other class for
		// STRING, so the cast below succeeds only for String among the other classes.
		Object value = xpath.evaluate(expression, context, Double.class.equals(type) ? XPathConstants.NUMBER
				: Boolean.class.equals(type) ? XPathConstants.BOOLEAN : Node.class.equals(type) ? XPathConstants.NODE : XPathConstants.STRING);
		// An empty string, for example a STRING request whose path selects nothing, comes back as
		// null.
		if (value instanceof String && ((String) value).isEmpty())
			return null;
		return type.cast(value);
	}
}
