package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.model.CP;

/**
 * A list of code objects (element "CodeList"): its children are the entries, each with its settings in
 * its attributes.
 */
public class CodeList extends CP {

	private static final long serialVersionUID = 1L;

	public CodeList() {
	}
}
