/*
 * Pairs an organisation's DN with the roles per module a user holds there; with no setters, values
 * arrive through the constructor and are read through the getters.
 */
package com.melvitro.cldtouser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The roles a user holds in one organisation, per application module.
 */
public class OrganisationalRolesClientDto implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String organisationDN = null;
	protected List<PolicyModuleRolesClientDto> moduleRoles = new ArrayList<PolicyModuleRolesClientDto>();

	public OrganisationalRolesClientDto() {
	}

	/**
	 * Keeps the given list itself, not a copy, and accepts null, which then replaces the empty
	 * default list.
	 */
	public OrganisationalRolesClientDto(String organisationDN, List<PolicyModuleRolesClientDto> moduleRoles) {
		this.organisationDN = organisationDN;
		this.moduleRoles = moduleRoles;
	}

	public String getOrganisationDN() {
		return organisationDN;
	}

	public List<PolicyModuleRolesClientDto> getModuleRoles() {
		return moduleRoles;
	}
}
