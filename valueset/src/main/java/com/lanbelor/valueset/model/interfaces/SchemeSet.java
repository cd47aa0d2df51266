package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.exception.CodeSystemException;

/**
 * A scheme set (value set): the codes allowed for one purpose.
 */
public interface SchemeSet {

	/**
	 * The code with this key; a CodeSystemException when the set has none.
	 */
	Code getCodeNN(String code) throws CodeSystemException;
}
