package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.access.CodeItem;

/**
 * One code of a scheme set (value set): a code object whose key is the code.
 */
public interface Code extends CodeItem {

	/**
	 * The code (the key).
	 */
	default String getCode() {
		return getKey();
	}

	/**
	 * The coding scheme (code system OID) of the code, its "codingScheme" attribute, or null.
	 */
	default String getCodingScheme() {
		return getAttrVal("codingScheme");
	}
}
