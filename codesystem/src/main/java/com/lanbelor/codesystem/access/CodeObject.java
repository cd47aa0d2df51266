package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;

import java.io.Serializable;
import java.util.List;
import java.util.HashMap;

/**
 * One node of a code system: its element name, attributes (key, value, display, ...) and children.
 */
public interface CodeObject extends Serializable {

	String getElemName();

	String getKey();

	String getValue();

	String getDisplay();

	HashMap<String, String> getAttributes();

	String getAttrVal(String name);

	String getAttrVal(String name, String defaultValue);

	void setAttribute(String name, String value);

	<C extends CodeObject> List<C> getChilds();

	/**
	 * The child with this key, or null.
	 */
	<T extends CodeItem> T getCI(String key) throws CodeSystemException;

	/**
	 * The child with this key; a CodeSystemException when there is none.
	 */
	default CodeItem getCINotNull(String key) throws CodeSystemException {
		CodeItem ci = getCI(key);
		if (ci == null) throw new CodeSystemException("no entry with key '" + key + "' at " + buildCfgHierarchyInfo());
		return ci;
	}

	/**
	 * The value of the attribute; a CodeSystemException when it is missing.
	 */
	default String getAttrValNotNull(String name) throws CodeSystemException {
		String value = getAttrVal(name);
		if (value == null) throw new CodeSystemException("no attribute '" + name + "' at " + buildCfgHierarchyInfo());
		return value;
	}

	/**
	 * The attribute as a comma separated list (its values trimmed, empty ones left out); the default
	 * list when the attribute is not set.
	 */
	default java.util.List<String> getAttrValStrgList(String name, String defaultValue) {
		String value = getAttrVal(name, defaultValue);
		java.util.List<String> list = new java.util.ArrayList<String>();
		if (value == null) return list;
		for (String v : value.split(",")) if (!v.trim().isEmpty()) list.add(v.trim());
		return list;
	}

	Boolean getAttrValBool(String name);

	boolean getAttrValBool(String name, boolean defaultValue);

	/**
	 * Whether a child has this key.
	 */
	boolean ciExists(String key) throws CodeSystemException;

	/**
	 * The keys from the code system's root down to this node, joined by "/".
	 */
	String buildCfgHierarchyInfo();

	/**
	 * The code system the node belongs to.
	 */
	SpiritCodeSystem getCS();

	/**
	 * Whether the node is active: all but those with the attribute active="false".
	 */
	boolean isActive();
}
