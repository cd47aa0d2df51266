/*
 * Holds one old/new value pair, taken from an entry's attributes once the entry's initialisation
 * finishes.
 */
package com.lanbelor.susi.hl7.v2.srv.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;

/**
 * One old-to-new value pair of a ValueReplace: attributes "oldValue" and "newValue".
 */
public class ValueReplaceMapping extends CP {

	private static final long serialVersionUID = 1L;

	private String oldValue = null;
	private String newValue = null;

	/**
	 * The values stay null until this runs, so both getters return null before initialisation.
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		this.oldValue = getAttrValNotNull("oldValue");
		this.newValue = getAttrValNotNull("newValue");
	}

	public String getOldValue() {
		return oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

}
