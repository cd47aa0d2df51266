package com.lanbelor.config.interfaces.email;

import com.lanbelor.codesystem.model.CI;

/**
 * An SMTP server (element "EmailServer"): attributes "host" (default localhost), "port" (default 25),
 * "user" and "password" (no authentication when there is no user) and "startTls" (default false).
 */
public class EmailServerCfg extends CI {

	private static final long serialVersionUID = 1L;

	public String host() {
		return getAttrVal("host", "localhost");
	}

	public int port() {
		return getAttrValInt("port", 25);
	}

	public String user() {
		return getAttrVal("user");
	}

	public String password() {
		return getAttrVal("password");
	}

	public boolean startTls() {
		return getAttrValBool("startTls", false);
	}
}
