/*
 * Models one column of an A2R2 search result table: its layout string is read from this object's
 * "layout" attribute, and its rows are the A2R2SearchResultTableRow children, each holding its own
 * data items.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.a2r2;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

/**
 * A column of a table row: its grid layout (e.g. 's12 m6') and its rows.
 */
public class A2R2SearchResultTableColumn extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("A2R2SearchResultTableColumn", A2R2SearchResultTableColumn.class, "");
		// Calling the empty init() loads the row class, whose static block registers it and in
		// turn loads A2R2SearchResultTableData, so loading a column registers the whole column,
		// row and data chain.
		A2R2SearchResultTableRow.init();
	}

	public A2R2SearchResultTableColumn() {
	}

	public static void init() {
	}

	public String getLayout() throws CodeSystemException {
		return (String) new AttrCfgStr("layout", A2R2SearchResultTableColumn.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	/**
	 * The A2R2SearchResultTableRow children, in their order.
	 */
	public List<A2R2SearchResultTableRow> getA2R2SearchResultTableRows() throws CodeSystemException {
		return new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[] {
				new COBIteratorFilterClass(A2R2SearchResultTableRow.class)}).getList();
	}
}
