/*
 * One sort order, identified by its key, with a label read from the attribute "label" through a
 * new descriptor on each call; its class definition is registered on class load, which
 * A2R2SearchResultSorting triggers.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.a2r2;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * A sort order (its key) with its label.
 */
public class A2R2SearchResultSortItem extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("A2R2SearchResultSortItem", A2R2SearchResultSortItem.class, "");
	}

	public A2R2SearchResultSortItem() {
	}

	/**
	 * Empty; calling it runs the registration.
	 */
	public static void init() {
	}

	public String getLabel() throws CodeSystemException {
		return (String) new AttrCfgStr("label", A2R2SearchResultSortItem.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}
}
