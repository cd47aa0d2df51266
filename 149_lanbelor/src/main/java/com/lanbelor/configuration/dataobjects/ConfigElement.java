package com.lanbelor.configuration.dataobjects;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One value element of a configuration entry (e.g. textField, checkBox, list), identified by its
 * key attribute and holding its value in the value attribute.
 */
public class ConfigElement
{
	private Element element = null;

	public ConfigElement(Node node)
	{
		this.element = (Element) node;
	}

	/**
	 * Sets the value in the underlying configuration document.
	 */
	public void setValue(String value)
	{
		element.setAttribute("value", value);
	}
}
