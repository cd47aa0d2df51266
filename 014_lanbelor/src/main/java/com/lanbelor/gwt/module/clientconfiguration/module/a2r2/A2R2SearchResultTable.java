/*
 * Describes the audit event table: a default page size, a page size list held as one string, and
 * the column children. Each getter builds a new descriptor or filter and reads the configuration
 * on every call. The static block registers "A2R2SearchResultTable" and forces registration of the
 * column class.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.a2r2;

import com.lanbelor.codesystem.access.AttrCfgInt;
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
 * The table of the audit event list: the page sizes ('10;25;50') and its columns.
 */
public class A2R2SearchResultTable extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("A2R2SearchResultTable", A2R2SearchResultTable.class, "");
		A2R2SearchResultTableColumn.init();
	}

	public A2R2SearchResultTable() {
	}

	public static void init() {
	}

	public int getDefaultPageSize() throws CodeSystemException {
		// (int) casts the read Object to Integer and unboxes it, so a null would throw
		// NullPointerException.
		return (int) new AttrCfgInt("defaultPageSize", A2R2SearchResultTable.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 0, false, "").value(this);
	}

	public String getPageSizes() throws CodeSystemException {
		// Returned as one string, for example "10;25;50". Splitting it is up to the caller, and
		// nothing here ties defaultPageSize to one of its parts.
		return (String) new AttrCfgStr("pageSizes", A2R2SearchResultTable.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	/**
	 * The A2R2SearchResultTableColumn children, in their order.
	 */
	public List<A2R2SearchResultTableColumn> getA2R2SearchResultTableColumns() throws CodeSystemException {
		return new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[] {
				new COBIteratorFilterClass(A2R2SearchResultTableColumn.class)}).getList();
	}
}
