package com.lanbelor.ehr.base.config;

import com.lanbelor.codesystem.access.CodeList;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;

/**
 * The client-side configuration of a plugin (element "ClientEBP", a child of the plugin's configuration):
 * the settings its GWT client is given, as lists (CodeList children) by key.
 */
public class ClientEBP extends CP {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("ClientEBP", ClientEBP.class, "Clientside EBP configuration");
	}

	public static void init() {
	}

	/**
	 * The list with this key, or null when there is none.
	 */
	public CodeList getCL(String key) throws CodeSystemException {
		Object cl = getCP(key);
		return cl instanceof CodeList ? (CodeList) cl : null;
	}
}
