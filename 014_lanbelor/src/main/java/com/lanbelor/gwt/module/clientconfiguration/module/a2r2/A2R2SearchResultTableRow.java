/*
 * Models one row inside an A2R2 column: a label and its style read from this object's own
 * attributes, and the ordered A2R2SearchResultTableData children that the row holds.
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
 * A row of a column: its title, the title's style and its data items.
 */
public class A2R2SearchResultTableRow extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("A2R2SearchResultTableRow", A2R2SearchResultTableRow.class, "");
		// Loading this class also loads A2R2SearchResultTableData through its empty init(), so
		// registering a column reaches the data items through this row.
		A2R2SearchResultTableData.init();
	}

	public A2R2SearchResultTableRow() {
	}

	public static void init() {
	}

	public String getLabel() throws CodeSystemException {
		return (String) new AttrCfgStr("label", A2R2SearchResultTableRow.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	public String getLabelStyle() throws CodeSystemException {
		return (String) new AttrCfgStr("labelStyle", A2R2SearchResultTableRow.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	/**
	 * The A2R2SearchResultTableData children, in their order.
	 */
	public List<A2R2SearchResultTableData> getA2R2SearchResultTableData() throws CodeSystemException {
		// Only children passing the class filter for A2R2SearchResultTableData enter the list, and
		// the raw list from getList() is returned unchecked as the typed list.
		return new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[] {
				new COBIteratorFilterClass(A2R2SearchResultTableData.class)}).getList();
	}
}
