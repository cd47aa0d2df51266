package com.lanbelor.gwt.configuration.client.access;

import com.google.gwt.xml.client.Node;

/**
 * Wrapper of the creation-element of a configurationNode.
 * 
 */
public class ConfigCreation extends ConfigBaseNode
{
	private static final long serialVersionUID = -3127755430957296874L;

	public ConfigCreation(Node node)
	{
		super(node);
	}
}
