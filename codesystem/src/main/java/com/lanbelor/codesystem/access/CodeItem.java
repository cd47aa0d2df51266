package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;

/**
 * A code object that can be changed: attributes set and children added.
 */
public interface CodeItem extends CodeObject {

	void setAttribute(String name, String value);

	void addChild(CodeObject child) throws CodeSystemException;

	/**
	 * The child with this key, or null.
	 */
	<T extends CodeItem> T getCI(String key) throws CodeSystemException;

	/**
	 * The boolean value of the attribute; a CodeSystemAttributeNotFoundException when it is missing.
	 */
	default boolean getAttrValBoolNotNull(String name) throws com.lanbelor.codesystem.exception.CodeSystemAttributeNotFoundException {
		String value = getAttrVal(name);
		if (value == null) throw new com.lanbelor.codesystem.exception.CodeSystemAttributeNotFoundException("mandatory attribute '" + name + "' is missing at " + buildCfgHierarchyInfo());
		return Boolean.parseBoolean(value.trim());
	}
}
