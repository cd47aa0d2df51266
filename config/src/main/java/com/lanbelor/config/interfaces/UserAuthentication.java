package com.lanbelor.config.interfaces;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * The user credentials a web service endpoint is called with (element "UserAuthentication" inside a WSE).
 */
public class UserAuthentication extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("UserAuthentication", UserAuthentication.class, "The user credentials of an endpoint");
	}

	public UserAuthentication() {
	}

	/**
	 * The user name (attribute "userName").
	 */
	public String userName() {
		return getAttrVal("userName");
	}

	/**
	 * The password (attribute "password").
	 */
	public String password() {
		return getAttrVal("password");
	}

	public static void init() {
	}
}
