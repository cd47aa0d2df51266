/*
 * Stand-in for the authentication plug-in ("SpiritAuthenticationPlugin", the sign-in service), which is not part of
 * this project: its access interface and request classes, only the members the callers use. No implementation is
 * configured, so a login through it ends with the plug-in's error (no credential check is passed).
 */
package com.lanbelor.authentication.plugin.request;

public class SpiritSimpleLoginRequest {

	private String user;
	private String pwd;
	private String org;
	private String role;

	public void setUser(String user) {
		this.user = user;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
