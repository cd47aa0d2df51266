package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.valueset.model.interfaces.CodeSystem;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

/**
 * A code system of scheme sets, read from a "SchemeSetSystem" root element whose children are
 * "SchemeSet" elements.
 */
public class SchemeSetSystemImpl extends SpiritCodeSystem implements SchemeSetSystem {

	private static final long serialVersionUID = 1L;

	public SchemeSetSystemImpl() {
	}

	@Override
	public SchemeSet schemeSetNN(SchemeSetDefinition schemeSetDefinition) throws CodeSystemException {
		return schemeSetNN(schemeSetDefinition.name());
	}

	@Override
	public SchemeSet schemeSetNN(String key) throws CodeSystemException {
		CodeItem ci = getCI(key);
		if (!(ci instanceof SchemeSet)) throw new CodeSystemException("no scheme set '" + key + "' in code system " + getKey());
		return (SchemeSet) ci;
	}

	@Override
	public CodeSystem codeSystem(String key) throws CodeSystemException {
		CodeItem ci = getCI(key);
		if (!(ci instanceof CodeSystem)) throw new CodeSystemException("no code system '" + key + "' in code system " + getKey());
		return (CodeSystem) ci;
	}
}
