package com.lanbelor.ehr.base.plugin.hpdconsumer.data;

/**
 * A token search value: a code, with the system it belongs to or none (any system).
 */
public class HpdCodeValue extends HpdSearchValue {

	private static final long serialVersionUID = 1L;

	private String system = null;
	private String code = null;

	public HpdCodeValue() {
		super();
	}

	public HpdCodeValue(String system, String code) {
		super();
		this.system = system;
		this.code = code;
	}

	public String getSystem() {
		return system;
	}

	public String getCode() {
		return code;
	}
}
