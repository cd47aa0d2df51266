package com.lanbelor.gwt.configuration.client.access;

import com.google.gwt.xml.client.Node;

import java.io.Serializable;

/**
 * Base of the configuration wrappers: holds the DOM node the wrapper is bound to.
 * 
 */
public class ConfigBase implements Serializable
{
	private static final long serialVersionUID = 2786310247596331471L;

	/**
	 * The linked DOM node; stays null for wrappers made with the no-argument constructor.
	 */
	private transient Node node = null;

	public ConfigBase()
	{

	}

	public ConfigBase(Node node)
	{
		this.node = node;
	}

	/**
	 * Returns the DOM node this configuration object is bound to.
	 * 
	 * @return the linked {@link Node}
	 */
	public Node getNode()
	{
		return node;
	}
}
