/*
 * Holds one data item of an A2R2 row. Every getter builds a fresh attribute descriptor bound to
 * this class and resolves it against this object with COB_ONLY, so no descriptor is kept between
 * calls.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.a2r2;

import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * A data item of a row: the language key of its label, the styles, its type (DELIMITER, CODE, CODES, TEXT, XCN, XON, XTN, ...) and the index of its value in the document DTO.
 */
public class A2R2SearchResultTableData extends CI {

	private static final long serialVersionUID = 1L;

	static {
		// Registers the class under the literal name "A2R2SearchResultTableData"; unlike the
		// column and row blocks, it loads no further class, since this type has no child getter.
		COBClassModel.instance().addClassDef("A2R2SearchResultTableData", A2R2SearchResultTableData.class, "");
	}

	public A2R2SearchResultTableData() {
	}

	public static void init() {
	}

	public String getLabel() throws CodeSystemException {
		return (String) new AttrCfgStr("label", A2R2SearchResultTableData.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	public String getLabelStyle() throws CodeSystemException {
		return (String) new AttrCfgStr("labelStyle", A2R2SearchResultTableData.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	public String getValueStyle() throws CodeSystemException {
		return (String) new AttrCfgStr("valueStyle", A2R2SearchResultTableData.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	public String getItemType() throws CodeSystemException {
		// Of the five descriptors here, only this one passes true as its fifth argument; the
		// others pass false.
		return (String) new AttrCfgStr("itemType", A2R2SearchResultTableData.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
	}

	public int getDtoIndex() throws CodeSystemException {
		// The (int) cast unboxes the descriptor's result, so a null result would throw
		// NullPointerException.
		return (int) new AttrCfgInt("dtoIndex", A2R2SearchResultTableData.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 0, false, "").value(this);
	}
}
