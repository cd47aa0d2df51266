package com.lanbelor.gwt.module.clientconfiguration.module.patientsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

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
}
