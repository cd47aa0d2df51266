/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls.
 */
package com.lanbelor.susi.core.db;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * A JDBC database connection of the configuration (element "DBConnection"): its attributes
 * "jdbcDriver" (driver class), "url", "user", "password" and "loginTimeout" (seconds, default 0:
 * none).
 */
public class DBConnection extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	public String getJDBCDriver() {
		return getAttrVal("jdbcDriver");
	}

	public String getURL() {
		return getAttrVal("url");
	}

	public String getUser() {
		return getAttrVal("user");
	}

	public String getPassword() {
		return getAttrVal("password");
	}

	public int getLoginTimeout() {
		return getAttrValInt("loginTimeout", 0);
	}
}
