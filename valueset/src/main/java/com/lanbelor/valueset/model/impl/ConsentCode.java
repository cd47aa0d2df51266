package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.define.COBClassModel;

/**
 * A code of a consent (BPPC) document's XDS metadata, read from a configuration element "ConsentCode" (attributes
 * "code", "display", "codingScheme", as DocumentCode) or given as a default.
 */
public class ConsentCode extends DocumentCode {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("ConsentCode", ConsentCode.class, "A code of a consent document's XDS metadata");
	}

	public ConsentCode() {
	}

	public ConsentCode(String key, String code, String display, String codingScheme) {
		super(key, code, display, codingScheme);
	}

	public static void init() {
	}
}
