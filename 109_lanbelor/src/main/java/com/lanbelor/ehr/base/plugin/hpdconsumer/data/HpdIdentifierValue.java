package com.lanbelor.ehr.base.plugin.hpdconsumer.data;

/**
 * An identifier search value: an identifier, with its system or none (any system).
 */
public class HpdIdentifierValue extends HpdSearchValue {

	private static final long serialVersionUID = 1L;

	private String system = null;
	private String identifier = null;

	public HpdIdentifierValue() {
		super();
	}

	public HpdIdentifierValue(String system, String identifier) {
		super();
		this.system = system;
		this.identifier = identifier;
	}

	public String getSystem() {
		return system;
	}

	public String getIdentifier() {
		return identifier;
	}
}
