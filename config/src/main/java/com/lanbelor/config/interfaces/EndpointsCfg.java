package com.lanbelor.config.interfaces;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * A group of endpoints of one kind (element "Endpoints"); the endpoints are its children.
 */
public class EndpointsCfg<T> extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("Endpoints", EndpointsCfg.class, "A group of endpoints");
	}

	public EndpointsCfg() {
	}

	public static void init() {
	}
}
