package com.lanbelor.gwt.module.clientconfiguration.module.patientsearch;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

/**
 * The destinations the patient search can query; they are PatientSearchDestination children.
 */
public class PatientSearchDestinations extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("PatientSearchDestinations", PatientSearchDestinations.class, "");
		// Registers the entries whenever this class is registered.
		PatientSearchDestination.init();
	}

	public PatientSearchDestinations() {
	}

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	/**
	 * Whether the hits of all destinations are shown grouped in one table.
	 */
	public boolean isGroupedTable() throws CodeSystemException {
		return (Boolean) new AttrCfgBool("isGroupedTable", PatientSearchDestinations.class, COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
	}

	// childs

	public List<PatientSearchDestination> getPatientSearchDestinations() {
		return new IteratorCOBImpl<PatientSearchDestination>(getChilds(), new COBIteratorFilter[] { new COBIteratorFilterClass(PatientSearchDestination.class) }).getList();
	}
}
