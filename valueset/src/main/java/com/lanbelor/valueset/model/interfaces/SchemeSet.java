package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.exception.CodeSystemException;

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
}
