package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.model.CI;
import com.lanbelor.valueset.model.interfaces.Code;

/**
 * A code of a scheme set, read from a "Code" element: its key is the code, its "display" attribute
 * the display name.
 */
public class CodeImpl extends CI implements Code {

	private static final long serialVersionUID = 1L;

	public CodeImpl() {
	}
}
