package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;

/**
 * A code that stands for a number: its int value and its text, with the settings configured on it
 * (attributes and child entries).
 */
public interface IntCode extends Code {

	int intValue();

	String stringValue();

	/**
	 * The text and the number, for logging.
	 */
	String toStringAndIntValue();

	boolean getAttrValBool(String name, boolean defaultValue);

	/**
	 * The child entry with this key, or null.
	 */
	<T extends CodeItem> T getCI(String key) throws CodeSystemException;
}
