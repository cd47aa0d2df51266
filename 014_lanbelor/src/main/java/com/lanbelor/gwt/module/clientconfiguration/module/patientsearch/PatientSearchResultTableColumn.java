/*
 * Describes one column of the patient search result table: a grid layout string and its
 * PatientSearchResultTableRow children. Loading the class registers it with COBClassModel and then
 * loads the row class, whose static block registers the data item class in turn.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patientsearch;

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
 * A column of the patient search result table.
 */
public class PatientSearchResultTableColumn extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("PatientSearchResultTableColumn", PatientSearchResultTableColumn.class, "");
		// Forces the row class to load now, so the column, row and data classes are all registered
		// together.
		PatientSearchResultTableRow.init();
	}

	public PatientSearchResultTableColumn() {
	}

	public static void init() {
	}

	/**
	 * The grid of the column (e.g. "s12 m6").
	 */
	public String getLayout() throws CodeSystemException {
		return (String) new AttrCfgStr("layout", PatientSearchResultTableColumn.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	//childs

	public List<PatientSearchResultTableRow> getPatientSearchResultTableRows() {
		// The class filter keeps only row children.
		return new IteratorCOBImpl<PatientSearchResultTableRow>(getChilds(), new COBIteratorFilter[] { new COBIteratorFilterClass(PatientSearchResultTableRow.class) }).getList();
	}
}
