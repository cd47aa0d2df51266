package com.lanbelor.cda.base.data;

import java.io.Serializable;

/**
 * The organisation part (asOrganizationPartOf) a person acts for: its code, for example the clinical speciality.
 */
public class AsOrganizationPartOf implements Serializable {

	private static final long serialVersionUID = 1L;

	private ConceptDescriptor code;

	public AsOrganizationPartOf() {
	}

	public AsOrganizationPartOf(ConceptDescriptor code) {
		this.code = code;
	}

	public ConceptDescriptor getCode() {
		return code;
	}

	public void setCode(ConceptDescriptor code) {
		this.code = code;
	}
}
