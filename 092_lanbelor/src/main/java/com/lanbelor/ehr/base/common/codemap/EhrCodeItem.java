package com.lanbelor.ehr.base.common.codemap;

import com.lanbelor.valueset.model.impl.CodeImpl;

/**
 * A code of a code map: its attributes by name (the code, the display name, the coding scheme).
 */
public class EhrCodeItem extends CodeImpl {
	private static final long serialVersionUID = 1L;

	public static final String CODE = "key";
	public static final String DISPLAY = "display";
	public static final String CODINGSCHEME = "codingScheme";

	/**
	 * The value of the attribute of that name.
	 */
	public String getValue(String name) {
		return getAttrVal(name);
	}
}
