package com.lanbelor.ehr.base.plugin.hpdconsumer.data;

/**
 * A string search value (the parameter matches when it starts with the value).
 */
public class HpdStringValue extends HpdSearchValue {

	private static final long serialVersionUID = 1L;

	private String value = null;

	public HpdStringValue() {
		super();
	}

	public HpdStringValue(String value) {
		super();
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
