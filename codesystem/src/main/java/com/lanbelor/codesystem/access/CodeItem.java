package com.lanbelor.codesystem.access;

/**
 * A code object that can be changed: attributes set and children added.
 */
public interface CodeItem extends CodeObject {

	void setAttribute(String name, String value);

	void addChild(CodeObject child);
}
