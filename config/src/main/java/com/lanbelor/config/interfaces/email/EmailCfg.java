/*
 * Maps the "EmailCfg" element, and in its static block the "EmailServer" and "EmailContent"
 * elements, to their classes. Both getters then fetch their child through one generic lookup by
 * class.
 */
package com.lanbelor.config.interfaces.email;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;

/**
 * The configuration of sent emails (element "EmailCfg"): its child "EmailServer" (the SMTP server)
 * and its child "EmailContent" (what is sent).
 */
public class EmailCfg extends CI {

	private static final long serialVersionUID = 1L;

	static {
		// The two child elements are registered here, so their children are built as
		// EmailServerCfg and EmailContentCfg, the classes child() tests for.
		COBClassModel.instance().addClassDef("EmailCfg", EmailCfg.class, "the configuration of sent emails: SMTP server and content");
		COBClassModel.instance().addClassDef("EmailServer", EmailServerCfg.class, "an SMTP server emails are sent through");
		COBClassModel.instance().addClassDef("EmailContent", EmailContentCfg.class, "the sender, subject and template of an email");
	}

	public static void init() {
	}

	public EmailServerCfg getServerConfiguration() {
		return child(EmailServerCfg.class);
	}

	public EmailContentCfg getContentConfiguration() {
		return child(EmailContentCfg.class);
	}

	/**
	 * Returns the first child that is an instance of the type, so a later element of the same kind
	 * is ignored. Returns null when no child matches.
	 */
	private <T> T child(Class<T> type) {
		for (COB c : this.<COB>getChilds()) {
			if (type.isInstance(c)) return type.cast(c);
		}
		return null;
	}
}
