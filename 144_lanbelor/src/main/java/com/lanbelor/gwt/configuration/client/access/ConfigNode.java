package com.lanbelor.gwt.configuration.client.access;

import com.google.gwt.xml.client.Node;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This object makes the adapter from DOM configurationNode to a object-oriented
 * configuration. It supports:
 * 
 * <ul>
 * <li> direct access on a configuration node element-element.
 * <li> independent parsing and containing child Nodes, entries and configuration elements.
 * <li> stealing entries and nodes out of the configuration file.
 * </ul>
 * 
 * 
 */
public class ConfigNode extends ConfigBaseNode {

	private static final long serialVersionUID = 584944377419419396L;

	/**
	 * An array of ConfigurationNode elements, contained in the configurationNode-element.
	 */
	private List<ConfigNode> configuration_nodes = null;

	/**
	 * The creation-node contained in the configurationNode-element.
	 */
	private ConfigCreation creation = null;

	/**
	 * An array of Entry elements, contained in the configurationNode-element.
	 */
	private List<ConfigEntry> entries = null;

	/**
	 * An accesslayer to analyse a nodeconfiguration-node and returns a value, labelname, ...
	 * of a configuration element.
	 */
	private ConfigAccess access = new ConfigAccess();

	/**
	 * With the no-argument constructor, the node lists stay null and access has no node set, so
	 * the getters would fail until a node is bound.
	 */
	public ConfigNode() {
	}

	/**
	 * Public constructor of a ConfigurationWrapper object. The
	 * ConfigurationNode-object will be bound to given the node.
	 * 
	 * @param node -
	 *            {@link Node} linked DOM-element of a configuration node
	 */
	public ConfigNode(Node node) {
		super(node);

		// Path-based lookups through the access layer start at this node, not at the document
		// root.
		this.access.setNode(node);

		this.configuration_nodes = new ArrayList<ConfigNode> ();
		this.entries = new ArrayList<ConfigEntry> ();
		// Children other than configurationNode, creation and entry are ignored. If there are
		// several creation elements, the last one wins; if there is none, getConfigCreation
		// returns null.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.ELEMENT_NODE)
				if (child.getNodeName().equals("configurationNode"))
					this.configuration_nodes.add(new ConfigNode(child));
				else if (child.getNodeName().equals("creation"))
					this.creation = new ConfigCreation(child);
				else if (child.getNodeName().equals("entry")) {
					// An entry is kept if it has no isRemoved attribute or if that attribute is
					// exactly "false"; any other value, such as "true" or "False", hides it.
					Node n = child.getAttributes().getNamedItem("isRemoved");
					if (n == null)
						this.entries.add(new ConfigEntry(child));
					else if (n.getNodeValue().equals("false"))
						this.entries.add(new ConfigEntry(child));
				}
	}

	/**
	 * Returns an array of all children nodes in type of {@link ConfigNode}.
	 * 
	 * @return static array of {@link ConfigNode}
	 */
	public ConfigNode[] getConfigNodes() {
		// Each call returns a new array copy of the child nodes parsed at construction; nodes
		// added to the DOM later are not included.
		return this.configuration_nodes.toArray(new ConfigNode[] {});
	}
	
	/**
	 * Returns the configuration creation of the node.
	 * 
	 * @return static {@link ConfigCreation}
	 */
	public ConfigCreation getConfigCreation() {
		return this.creation;
	}

	/**
	 * Returns an array of all children entries in type of
	 * {@link ConfigEntry}.
	 * 
	 * @return static array of {@link ConfigEntry}
	 */
	public ConfigEntry[] getConfigEntries() {
		return this.entries.toArray(new ConfigEntry[] {});
	}

	/**
	 * Includes the getConfigEntryContainingConfigElementWithKey-method of the {@link ConfigAccess}.
	 * 
	 * @see ConfigAccess
	 */
	public ConfigEntry getConfigEntryContainingConfigElementWithKey(String[] parents, String key)
			throws ConfigurationException {
		return this.access.getConfigEntryContainingConfigElementWithKey(parents, key);
	}

	/**
	 * Includes the getConfigEntriesContainingConfigElementWithKey-method of the {@link ConfigAccess}.
	 * 
	 * @see ConfigAccess#getConfigEntriesContainingConfigElementWithKey(String[], String)
	 */
	public ConfigEntry[] getConfigEntriesContainingConfigElementWithKey(String[] parents, String key)
			throws ConfigurationException {
		return this.access.getConfigEntriesContainingConfigElementWithKey(parents, key);
	}

	/**
	 * Includes the getConfigElementContainingKey-method of the {@link ConfigAccess}.
	 * 
	 * @see ConfigAccess
	 */
	public ConfigElement getConfigElementContainingKey(String[] parents, String key)
			throws ConfigurationException {
		return this.access.getConfigElementContainingKey(parents, key);
	}

	/**
	 * Includes the getStringValue-method of the {@link ConfigAccess}.
	 * 
	 * @see ConfigAccess
	 */
	public String getStringValue(String[] parents, String key) throws ConfigurationException {
		return this.access.getStringValue(parents, key);
	}

	/**
	 * Includes the getStringMultiValue-method of the {@link ConfigAccess}.
	 * 
	 * @see ConfigAccess
	 */
	public String[] getStringMultiValue(String[] parents, String key) throws ConfigurationException {
		return this.access.getStringMultiValue(parents, key);
	}

	/**
	 * Includes the getBooleanValue-method of the {@link ConfigAccess}.
	 * 
	 * @see ConfigAccess
	 */
	public boolean getBooleanValue(String[] parents, String key) throws ConfigurationException {
		return this.access.getBooleanValue(parents, key);
	}

	/**
	 * Includes the getIntValue-method of the {@link ConfigAccess}.
	 * 
	 * @see ConfigAccess
	 */
	public int getIntValue(String[] parents, String key) throws ConfigurationException {
		return this.access.getIntValue(parents, key);
	}

	/**
	 * Includes the getLongValue-method of the {@link ConfigAccess}.
	 * 
	 * @see ConfigAccess
	 */
	public long getLongValue(String[] parents, String key) throws ConfigurationException {
		return this.access.getLongValue(parents, key);
	}

	/**
	 * Includes the getFloatValue-method of the {@link ConfigAccess}.
	 * 
	 * @see ConfigAccess
	 */
	public float getFloatValue(String[] parents, String key) throws ConfigurationException {
		return this.access.getFloatValue(parents, key);
	}

	/**
	 * Includes the getDoubleValue-method of the {@link ConfigAccess}.
	 * 
	 * @see ConfigAccess
	 */
	public double getDoubleValue(String[] parents, String key) throws ConfigurationException {
		return this.access.getDoubleValue(parents, key);
	}

	/**
	 * Includes the getDateRangeValue-method of the {@link ConfigAccess}.
	 * 
	 * @see ConfigAccess
	 */
	public Date[] getDateRangeValue(String[] parents, String key) throws ConfigurationException {
		return this.access.getDateRangeValue(parents, key);
	}

}
