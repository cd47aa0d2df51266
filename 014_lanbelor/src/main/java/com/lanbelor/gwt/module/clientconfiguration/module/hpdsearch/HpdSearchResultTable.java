/*
 * Describes the table of HPD search results: the resource type its rows hold, the page sizes and
 * the HpdSearchResultTableColumn children. Loading the class registers it with COBClassModel and
 * then the column class. The column's own static block goes on to register rows and, through them,
 * data items. Each getter reads its key from this object through a new accessor.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch;

import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

/**
 * The result table of an HPD search: the resource type of its rows, its page sizes and columns.
 */
public class HpdSearchResultTable extends CI {

	private static final long serialVersionUID = 1L;

	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("HpdSearchResultTable", HpdSearchResultTable.class, "");
		// Starts the chain of column, row and data, so the whole table tree is registered once
		// this class is.
		HpdSearchResultTableColumn.init();
	}

	public String getResource() throws CodeSystemException {
		return (String) new AttrCfgStr("resource", HpdSearchResultTable.class, COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
	}

	public int getDefaultPageSize() throws CodeSystemException {
		// Falls back to 0 when no defaultPageSize is set.
		return (Integer) new AttrCfgInt("defaultPageSize", HpdSearchResultTable.class, COBCfgValueResolver.COB_ONLY, Integer.valueOf(0), false, "").value(this);
	}

	/**
	 * The page sizes to choose from, separated by ";", e.g. "10;25".
	 */
	public String getPageSizes() throws CodeSystemException {
		return (String) new AttrCfgStr("pageSizes", HpdSearchResultTable.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	// childs

	public List<HpdSearchResultTableColumn> getHpdSearchResultTableColumns() {
		// The class filter keeps only column children.
		return new IteratorCOBImpl<HpdSearchResultTableColumn>(getChilds(), new COBIteratorFilter[] { new COBIteratorFilterClass(HpdSearchResultTableColumn.class) }).getList();
	}
}
