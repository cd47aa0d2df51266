package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.model.CI;
import com.lanbelor.valueset.model.interfaces.CodeSystem;
import com.lanbelor.valueset.model.interfaces.ValueSet;

/**
 * A value set: the codes of one code system allowed for one purpose.
 */
public class ValueSetImpl extends CI implements ValueSet {

	private static final long serialVersionUID = 1L;

	private CodeSystem codeSystem = null;

	public ValueSetImpl() {
	}

	/**
	 * The code system the value set's codes belong to: the one set, else the value set's parent when
	 * that is a code system, else null.
	 */
	public CodeSystem codeSystem() {
		if (codeSystem != null) return codeSystem;
		return getParent() instanceof CodeSystem ? (CodeSystem) getParent() : null;
	}

	@Override
	public CodeSystem getCodeSystem() {
		return codeSystem();
	}

	public void setCodeSystem(CodeSystem codeSystem) {
		this.codeSystem = codeSystem;
	}
}
