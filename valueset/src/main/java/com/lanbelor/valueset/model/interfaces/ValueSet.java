package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

/**
 * A value set: a code object whose children are the codes it allows.
 */
public interface ValueSet extends CodeObject {

	/**
	 * The code system the value set's codes belong to, or null.
	 */
	CodeSystem getCodeSystem();

	/**
	 * Walks the codes of the value set in their order.
	 */
	default IteratorCOB<Code> iteratorCodes() {
		return new IteratorCOBImpl<Code>(getChilds(), new COBIteratorFilter[] {c -> c instanceof Code});
	}
}
