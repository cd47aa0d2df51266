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

	default void setCode(String code) {
		setAttribute("key", code);
	}

	default void setDisplay(String display) {
		setAttribute("display", display);
	}

	default void setCodingScheme(String codingScheme) {
		setAttribute("codingScheme", codingScheme);
	}

	/**
	 * The "classification" attribute (e.g. "IS_CDA" on a format code), or null.
	 */
	default String getClassification() {
		return getAttrVal("classification");
	}

	/**
	 * The value set the code is taken from; null for a code that refers to none.
	 */
	default ValueSet valueSet() {
		return null;
	}

	/**
	 * The code system of the code's value set; null for a code that refers to no value set.
	 */
	default CodeSystem codeSystem() {
		return null;
	}
}
