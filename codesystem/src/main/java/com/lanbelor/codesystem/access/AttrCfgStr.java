package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;

/**
 * A text attribute of a code object class: the attribute's value, or the default (as text) when it is
 * not set.
 */
public class AttrCfgStr extends COBCfgValueBase {

	public AttrCfgStr(String ident, Class<?> cobClass, COBCfgValueResolver resolver, Object defValue, boolean mandatory, String description) {
		super(ident, cobClass, resolver, defValue, mandatory, description);
	}

	public String value(CodeObject cob) throws CodeSystemException {
		String value = attrValue(cob);
		if (value != null) return value;
		return defValue() == null ? null : String.valueOf(defValue());
	}
}
