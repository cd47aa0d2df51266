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
	CodeItem getCI(String key) throws CodeSystemException;
}
