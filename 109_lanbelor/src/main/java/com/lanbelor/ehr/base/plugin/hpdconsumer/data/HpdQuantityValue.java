package com.lanbelor.ehr.base.plugin.hpdconsumer.data;

/**
 * A quantity search value: a number, with its unit or none.
 */
public class HpdQuantityValue extends HpdSearchValue {

	private static final long serialVersionUID = 1L;

	private String value = null;
	private String unit = null;

	public HpdQuantityValue() {
		super();
	}

	public HpdQuantityValue(String value, String unit) {
		super();
		this.value = value;
		this.unit = unit;
	}

	public String getValue() {
		return value;
	}

	public String getUnit() {
		return unit;
	}
}
