package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;

import java.util.List;

/**
 * A list attribute of a code object class read as a text array: the parts between the separators
 * ("," unless one is given), trimmed; the default when the attribute is not set.
 */
public class AttrCfgStrArray extends COBCfgValueBase {

	private final String separator;

	public AttrCfgStrArray(String ident, Class<?> cobClass, COBCfgValueResolver resolver, String[] defValue, boolean mandatory, String description) {
		this(ident, cobClass, resolver, defValue, mandatory, ",", description);
	}

	public AttrCfgStrArray(String ident, Class<?> cobClass, COBCfgValueResolver resolver, String[] defValue, boolean mandatory, String separator, String description) {
		super(ident, cobClass, resolver, defValue, mandatory, description);
		this.separator = separator == null || separator.length() == 0 ? "," : separator;
	}

	public String[] value(CodeObject cob) throws CodeSystemException {
		String value = attrValue(cob);
		if (value == null) return (String[]) defValue();
		List<String> parts = split(value, separator);
		return parts.toArray(new String[parts.size()]);
	}
}
