package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOB;

/**
 * A code system that holds scheme sets (value sets), found by their key.
 */
public interface SchemeSetSystem {

	/**
	 * The scheme set of this definition; a CodeSystemException when the code system has none.
	 */
	SchemeSet schemeSetNN(SchemeSetDefinition schemeSetDefinition) throws CodeSystemException;

	/**
	 * The scheme set of this definition; null when the code system has none.
	 */
	default SchemeSet schemeSet(SchemeSetDefinition schemeSetDefinition) {
		try {
			return schemeSetNN(schemeSetDefinition);
		} catch (CodeSystemException e) {
			return null;
		}
	}

	/**
	 * The scheme set with this key; a CodeSystemException when the code system has none.
	 */
	SchemeSet schemeSetNN(String key) throws CodeSystemException;

	/**
	 * The code system with this key; a CodeSystemException when the scheme-set system has none.
	 */
	CodeSystem codeSystem(String key) throws CodeSystemException;

	/**
	 * Walks the code systems of the scheme-set system.
	 */
	IteratorCOB<CodeSystem> iteratorCodeSystems();

	/**
	 * Walks the scheme sets of the scheme-set system.
	 */
	IteratorCOB<SchemeSet> iteratorSchemeSet();

	/**
	 * Walks the value sets of the scheme-set system (also those below its code systems).
	 */
	IteratorCOB<ValueSet> iteratorValueSet();
}
