/*
 * Stand-in for the authentication plug-in ("SpiritAuthenticationPlugin", the sign-in service), which is not part of
 * this project: its access interface and request classes, only the members the callers use. The stand-in plug-in
 * (SpiritAuthenticationPlugin, configured in cs/EhrBase.xml) implements it.
 */
package com.lanbelor.authentication.plugin.request;

public class NiUserRequest {

	private String username;
	private String organisation;
	private String role;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setOrganisation(String organisation) {
		this.organisation = organisation;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
