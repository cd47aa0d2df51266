package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;

/**
 * A whole-number attribute of a code object class; the default when the attribute is not set.
 */
public class AttrCfgInt extends COBCfgValueBase {

	public AttrCfgInt(String ident, Class<?> cobClass, COBCfgValueResolver resolver, Integer defValue, boolean mandatory, String description) {
		super(ident, cobClass, resolver, defValue, mandatory, description);
	}

	public Integer value(CodeObject cob) throws CodeSystemException {
		String value = attrValue(cob);
		if (value == null) return (Integer) defValue();
		try {
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			throw new CodeSystemException("attribute '" + ident() + "' is not a number at " + cob.buildCfgHierarchyInfo() + ": " + value, e);
		}
	}
}
