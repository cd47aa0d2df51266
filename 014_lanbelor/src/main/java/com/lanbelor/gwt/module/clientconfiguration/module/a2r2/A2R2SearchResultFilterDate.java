/*
 * Describes one date range choice with a default flag. Its class definition
 * "A2R2SearchResultFilterDate" is registered on class load, which A2R2SearchResultFilterItem
 * triggers through init, and both getters read a new descriptor on every call.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.a2r2;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * A date range to choose from; its key is the language key of its label.
 */
public class A2R2SearchResultFilterDate extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("A2R2SearchResultFilterDate", A2R2SearchResultFilterDate.class, "");
	}

	public A2R2SearchResultFilterDate() {
	}

	public static void init() {
	}

	public String getDateRange() throws CodeSystemException {
		return (String) new AttrCfgStr("dateRange", A2R2SearchResultFilterDate.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
	}

	public boolean getDefaultValue() throws CodeSystemException {
		// (boolean) casts the read Object to Boolean and unboxes it, so a null would throw
		// NullPointerException.
		return (boolean) new AttrCfgBool("defaultValue", A2R2SearchResultFilterDate.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
	}
}
