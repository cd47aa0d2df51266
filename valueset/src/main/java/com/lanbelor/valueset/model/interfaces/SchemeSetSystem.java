package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.exception.CodeSystemException;

/**
 * A code system that holds scheme sets (value sets), found by their key.
 */
public interface SchemeSetSystem {

	/**
	 * The scheme set of this definition; a CodeSystemException when the code system has none.
	 */
	SchemeSet schemeSetNN(SchemeSetDefinition schemeSetDefinition) throws CodeSystemException;

	/**
	 * The scheme set with this key; a CodeSystemException when the code system has none.
	 */
	SchemeSet schemeSetNN(String key) throws CodeSystemException;

	/**
	 * The code system with this key; a CodeSystemException when the scheme-set system has none.
	 */
	CodeSystem codeSystem(String key) throws CodeSystemException;
}
