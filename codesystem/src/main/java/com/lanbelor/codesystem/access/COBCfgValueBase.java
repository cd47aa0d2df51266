package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.define.COBClassModel;

/**
 * The declaration of one configuration value of a code object class: its identifier, where it is
 * looked up, its default, whether it must be set, and its description. A declaration registers itself
 * with its class in the COBClassModel.
 */
public abstract class COBCfgValueBase {

	/** Where a value is looked up: the object only, or the object and then its parents. */
	public enum COBCfgValueResolver {
		COB_ONLY,
		COB_AND_PARENTS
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
}
