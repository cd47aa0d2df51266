package com.lanbelor.configuration.dataobjects;

import com.lanbelor.configuration.exception.ConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One entry of a configuration node: an entry element with a uid, holding the value elements
 * (key/value attributes) as its children.
 */
public class ConfigEntry
{
	private Node node = null;

	public ConfigEntry(Node node)
	{
		this.node = node;
	}

	public Node getNode()
	{
		return node;
	}

	public String getUID()
	{
		return ((Element) node).getAttribute("uid");
	}

	/**
	 * @return the trimmed value of the child element with the key
	 * @throws ConfigurationException if the entry holds no element with the key
	 */
	public String getStringValue(String key) throws ConfigurationException
	{
		return getElement(key).getAttribute("value").trim();
	}

	public boolean getBooleanValue(String key) throws ConfigurationException
	{
		return Boolean.parseBoolean(getStringValue(key));
	}

	private Element getElement(String key) throws ConfigurationException
	{
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE && key.equals(((Element) child).getAttribute("key")))
			{
				return (Element) child;
			}
		}
		throw new ConfigurationException("element with key " + key + " not available");
	}
}
