/*
 * Describes one line within a result table column: a label with its style and the
 * HpdSearchResultTableData children that supply its values. Loading the class registers it with
 * COBClassModel and then loads the data class so that it registers too. The getters read their
 * keys from this object through fresh accessors.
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
 * A line of a column of the HPD search result table: its label and data.
 */
public class HpdSearchResultTableRow extends CI {

	private static final long serialVersionUID = 1L;

	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("HpdSearchResultTableRow", HpdSearchResultTableRow.class, "");
		// Ends the registration chain started by the table and column classes, since the data
		// class loads no further children.
		HpdSearchResultTableData.init();
	}

	public String getLabel() throws CodeSystemException {
		return (String) new AttrCfgStr("label", HpdSearchResultTableRow.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	public String getLabelStyle() throws CodeSystemException {
		return (String) new AttrCfgStr("labelStyle", HpdSearchResultTableRow.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	// childs

	public List<HpdSearchResultTableData> getHpdSearchResultTableData() {
		return new IteratorCOBImpl<HpdSearchResultTableData>(getChilds(), new COBIteratorFilter[] { new COBIteratorFilterClass(HpdSearchResultTableData.class) }).getList();
	}
}
