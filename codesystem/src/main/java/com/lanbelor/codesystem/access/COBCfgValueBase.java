package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;

import java.util.ArrayList;
import java.util.List;

/**
 * The declaration of one configuration value of a code object class: its identifier, where it is
 * looked up, its default, whether it must be set, and its description. A declaration registers itself
 * with its class in the COBClassModel.
 */
public abstract class COBCfgValueBase {

	/**
	 * Where a value is looked up: the object only, the object and then its parents, or the object and
	 * then its descendants.
	 */
	public enum COBCfgValueResolver {
		COB_ONLY,
		COB_AND_PARENTS,
		COB_AND_CHILD
	}

	private final String ident;
	private final COBCfgValueResolver resolver;
	private final Object defValue;
	private final boolean mandatory;
	private final String description;

	protected COBCfgValueBase(String ident, Class<?> cobClass, COBCfgValueResolver resolver, Object defValue, boolean mandatory, String description) {
		this.ident = ident;
		this.resolver = resolver;
		this.defValue = defValue;
		this.mandatory = mandatory;
		this.description = description;
		COBClassModel.instance().classInfo(cobClass).cfgValues().add(this);
	}

	public String ident() {
		return ident;
	}

	public COBCfgValueResolver resolver() {
		return resolver;
	}

	public Object defValue() {
		return defValue;
	}

	public boolean mandatory() {
		return mandatory;
	}

	public String description() {
		return description;
	}

	/**
	 * The attribute named by the identifier, looked up as the resolver says; null when it is not
	 * set, a CodeSystemException when it is mandatory and not set.
	 */
	protected String attrValue(CodeObject cob) throws CodeSystemException {
		String value = cob.getAttrVal(ident);
		if (value == null && resolver == COBCfgValueResolver.COB_AND_PARENTS && cob instanceof COB)
			for (COB p = ((COB) cob).getParent(); p != null && value == null; p = p.getParent())
				value = p.getAttrVal(ident);
		if (value == null && resolver == COBCfgValueResolver.COB_AND_CHILD) value = childAttrValue(cob);
		if (value == null && mandatory)
			throw new CodeSystemException("mandatory attribute '" + ident + "' is missing at " + cob.buildCfgHierarchyInfo());
		return value;
	}

	private String childAttrValue(CodeObject cob) {
		if (cob.getChilds() != null) for (CodeObject c : cob.getChilds()) {
			String value = c.getAttrVal(ident);
			if (value == null) value = childAttrValue(c);
			if (value != null) return value;
		}
		return null;
	}

	/**
	 * The parts of a list value between the separators, trimmed; empty parts are left out.
	 */
	protected static List<String> split(String value, String separator) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		while (start <= value.length()) {
			int end = value.indexOf(separator, start);
			if (end < 0) end = value.length();
			String part = value.substring(start, end).trim();
			if (part.length() > 0) parts.add(part);
			start = end + separator.length();
		}
		return parts;
	}
}
