package com.lanbelor.config.interfaces;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * A UDP endpoint of the configuration (element "UDPE").
 */
public class UDPE extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("UDPE", UDPE.class, "A UDP endpoint");
	}

	public UDPE() {
	}
}
