/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource.domain;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.config.interfaces.domain.Domain;

/**
 * A configuration entry that names a patient id domain for a setting: the Domain it holds.
 */
public class DomainLink extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DomainLink", DomainLink.class, "A link to a patient identifier domain");
	}

	/**
	 * The linked domain, null when the entry holds none.
	 */
	public Domain domain() {
		for (COB child : getChilds())
			if (child instanceof Domain)
				return (Domain) child;
		return null;
	}
}
