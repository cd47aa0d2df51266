package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;

import java.util.ArrayList;
import java.util.List;

/**
 * A scheme set (value set): the codes allowed for one purpose.
 */
public interface SchemeSet {

	/**
	 * The code with this key, or null when the set has none.
	 */
	default Code getCode(String code) {
		try {
			return getCodeNN(code);
		} catch (CodeSystemException e) {
			return null;
		}
	}

	/**
	 * The code with this key; a CodeSystemException when the set has none.
	 */
	Code getCodeNN(String code) throws CodeSystemException;

	/**
	 * The entry (code) with this key, or null when the set has none.
	 */
	default CodeObject getCI(String key) throws CodeSystemException {
		return getCode(key);
	}

	/**
	 * The entries (codes) of the set in their order; a set that is no node of a code system holds
	 * no entry objects and gives none.
	 */
	default <C extends CodeObject> List<C> getChilds() {
		return new ArrayList<C>();
	}
}
