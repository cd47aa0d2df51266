/*
 * Stand-in for the authentication plug-in ("SpiritAuthenticationPlugin", the sign-in service), which is not part of
 * this project: its access interface and request classes, only the members the callers use. The stand-in plug-in
 * (SpiritAuthenticationPlugin, configured in cs/EhrBase.xml) implements it.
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

	public String getUser() {
		return user;
	}

	public String getPwd() {
		return pwd;
	}

	public String getOrg() {
		return org;
	}

	public String getRole() {
		return role;
	}
}
