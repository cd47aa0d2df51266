package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;

import java.util.List;

/**
 * A comma separated list of whole numbers of a code object class; the default when the attribute is
 * not set.
 */
public class AttrCfgIntArray extends COBCfgValueBase {

	public AttrCfgIntArray(String ident, Class<?> cobClass, COBCfgValueResolver resolver, Integer[] defValue, boolean mandatory, String description) {
		super(ident, cobClass, resolver, defValue, mandatory, description);
	}

	public Integer[] value(CodeObject cob) throws CodeSystemException {
		String value = attrValue(cob);
		if (value == null) return (Integer[]) defValue();
		List<String> parts = split(value, ",");
		Integer[] numbers = new Integer[parts.size()];
		for (int i = 0; i < numbers.length; i++) {
			try {
				numbers[i] = Integer.valueOf(parts.get(i));
			} catch (NumberFormatException e) {
				throw new CodeSystemException("attribute '" + ident() + "' holds no number list at " + cob.buildCfgHierarchyInfo() + ": " + value, e);
			}
		}
		return numbers;
	}
}
