package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.valueset.model.interfaces.Code;

/**
 * A document code of the XDS metadata (class, type, format, event code, ...): its code, display name
 * and coding scheme, read from a configuration element "DocumentCode" (attributes "code", "display",
 * "codingScheme") or given as a default. A code marked "static" (attribute static="true") is set on
 * every document as configured; "customSlot" names the slot a custom slot code goes to.
 */
public class DocumentCode extends CI implements Code {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentCode", DocumentCode.class, "A document code of the XDS metadata");
	}

	public DocumentCode() {
	}

	public DocumentCode(String key, String code, String display, String codingScheme) {
		setAttribute("key", key);
		setAttribute("code", code);
		setAttribute("display", display);
		setAttribute("codingScheme", codingScheme);
	}

	public static void init() {
	}

	public String getCode() {
		return getAttrVal("code");
	}

	public String getCodingScheme() {
		return getAttrVal("codingScheme");
	}

	public String getCustomSlot() {
		return getAttrVal("customSlot");
	}

	public boolean isStatic() {
		return Boolean.parseBoolean(getAttrVal("static"));
	}
}
