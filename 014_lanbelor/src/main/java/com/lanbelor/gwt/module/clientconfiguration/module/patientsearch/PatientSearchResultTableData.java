package com.lanbelor.gwt.module.clientconfiguration.module.patientsearch;

import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * A data item of a row of the patient search result table: the patient value it shows (by its
 * type TEXT, DATE, ID, CONTEXT or DELIMITER), with an optional label and styles.
 */
public class PatientSearchResultTableData extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("PatientSearchResultTableData", PatientSearchResultTableData.class, "");
	}

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	public String getItemType() throws CodeSystemException {
		return (String) new AttrCfgStr("type", PatientSearchResultTableData.class, COBCfgValueResolver.COB_ONLY, "TEXT", false, "TEXT, DATE, ID, CONTEXT or DELIMITER").value(this);
	}

	/**
	 * The index of the value in the patient (getDtoValue) for TEXT and DATE items.
	 */
	public int getDtoIndex() throws CodeSystemException {
		return (Integer) new AttrCfgInt("dtoIndex", PatientSearchResultTableData.class, COBCfgValueResolver.COB_ONLY, Integer.valueOf(-1), false, "").value(this);
	}

	/**
	 * The domain (authUniversalID) whose patient ids an ID item shows.
	 */
	public String getIDDomain() throws CodeSystemException {
		return (String) new AttrCfgStr("idDomain", PatientSearchResultTableData.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	public String getLabel() throws CodeSystemException {
		return (String) new AttrCfgStr("label", PatientSearchResultTableData.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	public String getLabelStyle() throws CodeSystemException {
		return (String) new AttrCfgStr("labelStyle", PatientSearchResultTableData.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	public String getValueStyle() throws CodeSystemException {
		return (String) new AttrCfgStr("valueStyle", PatientSearchResultTableData.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}
}
