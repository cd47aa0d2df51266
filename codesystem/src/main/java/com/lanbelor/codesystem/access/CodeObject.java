package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One node of a code system: its element name, attributes (key, value, display, ...) and children.
 */
public interface CodeObject extends Serializable {

	String getElemName();

	String getKey();

	String getValue();

	String getDisplay();

	Map<String, String> getAttributes();

	String getAttrVal(String name);

	String getAttrVal(String name, String defaultValue);

	<C extends CodeObject> List<C> getChilds();

	/**
	 * The child with this key, or null.
	 */
	<T extends CodeItem> T getCI(String key) throws CodeSystemException;

	boolean getAttrValBool(String name);

	boolean getAttrValBool(String name, boolean defaultValue);

	/**
	 * Whether a child has this key.
	 */
	boolean ciExists(String key) throws CodeSystemException;

	/**
	 * The keys from the code system's root down to this node, joined by "/".
	 */
	String buildCfgHierarchyInfo();
}
