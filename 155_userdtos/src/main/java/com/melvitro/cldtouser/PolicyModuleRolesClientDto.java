package com.melvitro.cldtouser;

import java.io.Serializable;

/**
 * The roles a user holds in one application module (for example "SpiritEHR").
 */
public class PolicyModuleRolesClientDto implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String module = null;
	protected String[] roles = new String[0];

	public PolicyModuleRolesClientDto() {
	}

	public PolicyModuleRolesClientDto(String module, String[] roles) {
		this.module = module;
		this.roles = roles;
	}

	public String getModule() {
		return module;
	}

	public String[] getRoles() {
		return roles;
	}
}
