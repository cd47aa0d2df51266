/*
 * Describes one column of the HPD result table: its grid layout string and its
 * HpdSearchResultTableRow children. Loading the class registers it with COBClassModel and then
 * loads the row class, which registers itself and the data class.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch;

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
 * A column of the HPD search result table.
 */
public class HpdSearchResultTableColumn extends CI {

	private static final long serialVersionUID = 1L;

	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("HpdSearchResultTableColumn", HpdSearchResultTableColumn.class, "");
		// Calling the empty init() forces the row class to load, which runs its static
		// registration right after this one.
		HpdSearchResultTableRow.init();
	}

	/**
	 * The grid of the column, e.g. "s12 m6".
	 */
	public String getLayout() throws CodeSystemException {
		return (String) new AttrCfgStr("layout", HpdSearchResultTableColumn.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	// childs

	public List<HpdSearchResultTableRow> getHpdSearchResultTableRows() {
		// The class filter keeps only row children.
		return new IteratorCOBImpl<HpdSearchResultTableRow>(getChilds(), new COBIteratorFilter[] { new COBIteratorFilterClass(HpdSearchResultTableRow.class) }).getList();
	}
}
