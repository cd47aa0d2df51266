package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.exception.CodeSystemException;

/**
 * A code made again from its parts (as a coded value carries them) without its scheme set: the code, its display and
 * the code system (its OID and name) that it belongs to.
 */
public class SingleCodeReCreateImpl extends CodeImpl {

	private static final long serialVersionUID = 1L;

	public SingleCodeReCreateImpl() {
	}

	public SingleCodeReCreateImpl(String codeSystem, String codeSystemName, String code, String display) throws CodeSystemException {
		setElemName("Code");
		setCode(code);
		setDisplay(display);
		CodeSystemImpl system = new CodeSystemImpl();
		system.setElemName("CodeSystem");
		system.setAttribute("code", codeSystem);
		system.setAttribute("name", codeSystemName);
		ValueSetImpl valueSet = new ValueSetImpl();
		valueSet.setCodeSystem(system);
		setRefParent(valueSet);
	}
}
