package com.lanbelor.config.interfaces.email;

import com.lanbelor.codesystem.model.CI;

/**
 * What an email holds (element "EmailContent"): attributes "from" (the sender), "subject" and
 * "template" (the body's file, relative to the application's base directory), "contentType"
 * (default text/html; charset=UTF-8). Subject and template hold placeholders ${name}.
 */
public class EmailContentCfg extends CI {

	private static final long serialVersionUID = 1L;

	public String from() {
		return getAttrVal("from");
	}

	public String subject() {
		return getAttrVal("subject", "");
	}

	public String template() {
		return getAttrVal("template");
	}

	public String contentType() {
		return getAttrVal("contentType", "text/html; charset=UTF-8");
	}
}
