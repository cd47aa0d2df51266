package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;

import java.util.List;

/**
 * A comma separated list attribute of a code object class: its parts, trimmed; the default when the
 * attribute is not set.
 */
public class AttrCfgStrList extends COBCfgValueBase {

	public AttrCfgStrList(String ident, Class<?> cobClass, COBCfgValueResolver resolver, List<String> defValue, boolean mandatory, String description) {
		super(ident, cobClass, resolver, defValue, mandatory, description);
	}

	@SuppressWarnings("unchecked")
	public List<String> value(CodeObject cob) throws CodeSystemException {
		String value = attrValue(cob);
		return value != null ? split(value, ",") : (List<String>) defValue();
	}
}
