package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;

/**
 * A scheme set, read from a "SchemeSet" element whose key is the scheme set's name and whose child
 * elements are its codes (found by their key or, else, by their value, the code's name).
 */
public class SchemeSetImpl extends CI implements SchemeSet {

	private static final long serialVersionUID = 1L;

	public SchemeSetImpl() {
	}

	@Override
	public Code getCodeNN(String code) throws CodeSystemException {
		CodeItem ci = getCI(code);
		// not a key: the code of that name (its value)
		if (!(ci instanceof Code))
			for (com.lanbelor.codesystem.model.COB c : getChilds())
				if (c instanceof Code && code != null && code.equals(c.getValue())) ci = (Code) c;
		if (!(ci instanceof Code)) throw new CodeSystemException("no code '" + code + "' in scheme set " + buildCfgHierarchyInfo());
		return (Code) ci;
	}
}
