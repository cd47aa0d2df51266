package com.lanbelor.generalpurpose.utils.hl7;

/**
 * A patient id holding its values; the id may be null for a domain only.
 */
public class PatIdImpl implements PatID {

	private final String id;
	private final String domain;
	private final String domainType;
	private final String nameSpace;
	private final String patIDType;

	public PatIdImpl(String id, String domain, String domainType, String nameSpace, String patIDType) {
		this.id = id;
		this.domain = domain;
		this.domainType = domainType;
		this.nameSpace = nameSpace;
		this.patIDType = patIDType;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public String getDomain() {
		return domain;
	}

	@Override
	public String getDomainType() {
		return domainType;
	}

	@Override
	public String getNameSpace() {
		return nameSpace;
	}

	@Override
	public String getPatIDType() {
		return patIDType;
	}
}
