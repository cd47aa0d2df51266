package com.lanbelor.config.interfaces.domain;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * A patient identifier domain of the configuration (element "Domain").
 */
public class Domain extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("Domain", Domain.class, "A patient identifier domain");
	}

	public Domain() {
	}

	public static void init() {
	}
}
