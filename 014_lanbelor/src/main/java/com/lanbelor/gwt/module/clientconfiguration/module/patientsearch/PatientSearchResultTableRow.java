/*
 * Describes one row inside a patient result column: an optional label with its style and the
 * PatientSearchResultTableData children it shows. Loading the class registers it with
 * COBClassModel and then loads the data item class. Each getter reads its key from this object
 * through a new accessor, with null as the default.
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
 * A row of a column of the patient search result table: an optional title and the data items
 * shown in it.
 */
public class PatientSearchResultTableRow extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("PatientSearchResultTableRow", PatientSearchResultTableRow.class, "");
		// Ends the registration chain, since the data item class loads no further children.
		PatientSearchResultTableData.init();
	}

	public static void init() {
	}

	public String getLabel() throws CodeSystemException {
		return (String) new AttrCfgStr("label", PatientSearchResultTableRow.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	public String getLabelStyle() throws CodeSystemException {
		return (String) new AttrCfgStr("labelStyle", PatientSearchResultTableRow.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	//childs

	public List<PatientSearchResultTableData> getPatientSearchResultTableData() {
		// Only data item children pass the class filter.
		return new IteratorCOBImpl<PatientSearchResultTableData>(getChilds(), new COBIteratorFilter[] { new COBIteratorFilterClass(PatientSearchResultTableData.class) }).getList();
	}
}
