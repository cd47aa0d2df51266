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

	/**
	 * The int value of the attribute; a CodeSystemAttributeNotFoundException when it is missing, an
	 * IllegalArgumentException when it is no number.
	 */
	default int getAttrValIntNotNull(String name) throws com.lanbelor.codesystem.exception.CodeSystemAttributeNotFoundException {
		if (getAttrVal(name) == null) throw new com.lanbelor.codesystem.exception.CodeSystemAttributeNotFoundException("mandatory attribute '" + name + "' is missing at " + buildCfgHierarchyInfo());
		return getAttrValInt(name, 0);
	}

	/**
	 * The children, to iterate over.
	 */
	default java.util.List<CodeObject> iteratorChilds() {
		return getChilds();
	}

	/**
	 * The int value of the attribute, the default when it is missing; an IllegalArgumentException when
	 * it is no number.
	 */
	default int getAttrValInt(String name, int defaultValue) {
		String value = getAttrVal(name);
		if (value == null) return defaultValue;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("attribute '" + name + "' is not a number at " + buildCfgHierarchyInfo() + ": " + value, e);
		}
	}
}
