package com.lanbelor.config.interfaces;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * The assertions delegated to a web service endpoint (element "AssertionsDelegationList" below a WSE).
 */
public class AssertionsDelegationList extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("AssertionsDelegationList", AssertionsDelegationList.class, "The assertions delegated to an endpoint");
	}

	public AssertionsDelegationList() {
	}

	public static void init() {
	}

	/**
	 * The delegated assertions (attribute "assertionsToDelegate").
	 */
	public String assertionsToDelegate() {
		return getAttrVal("assertionsToDelegate");
	}
}
