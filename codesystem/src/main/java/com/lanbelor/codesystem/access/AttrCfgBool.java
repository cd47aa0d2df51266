package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;

/**
 * A boolean attribute of a code object class: "true" (any case) is true, every other text false; the
 * default when the attribute is not set.
 */
public class AttrCfgBool extends COBCfgValueBase {

	public AttrCfgBool(String ident, Class<?> cobClass, COBCfgValueResolver resolver, Boolean defValue, boolean mandatory, String description) {
		super(ident, cobClass, resolver, defValue, mandatory, description);
	}

	public Boolean value(CodeObject cob) throws CodeSystemException {
		String value = attrValue(cob);
		return value != null ? Boolean.valueOf(Boolean.parseBoolean(value.trim())) : (Boolean) defValue();
	}
}
