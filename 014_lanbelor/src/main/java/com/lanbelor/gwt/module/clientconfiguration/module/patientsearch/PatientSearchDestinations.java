package com.lanbelor.gwt.module.clientconfiguration.module.patientsearch;

import com.lanbelor.codesystem.define.COBClassModel;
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

	// childs

	public List<PatientSearchDestination> getPatientSearchDestinations() {
		return new IteratorCOBImpl<PatientSearchDestination>(getChilds(), new COBIteratorFilter[] { new COBIteratorFilterClass(PatientSearchDestination.class) }).getList();
	}
}
