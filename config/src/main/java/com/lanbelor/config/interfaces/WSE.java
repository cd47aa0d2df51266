package com.lanbelor.config.interfaces;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * A web service endpoint of the configuration (element "WSE").
 */
public class WSE extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("WSE", WSE.class, "A web service endpoint");
	}

	public WSE() {
	}

	/**
	 * The endpoint's address (attribute "url").
	 */
	public String url() {
		return getAttrVal("url");
	}

	public static void init() {
	}
}
