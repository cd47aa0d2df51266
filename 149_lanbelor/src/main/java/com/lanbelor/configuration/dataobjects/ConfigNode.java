package com.lanbelor.configuration.dataobjects;

import org.w3c.dom.Node;

/**
 * A configurationNode of a configuration: a named group of entries and sub nodes.
 */
public class ConfigNode
{
	private Node node = null;

	public ConfigNode(Node node)
	{
		this.node = node;
	}
}
