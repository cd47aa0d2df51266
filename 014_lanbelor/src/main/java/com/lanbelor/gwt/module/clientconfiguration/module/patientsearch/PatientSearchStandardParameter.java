package com.lanbelor.gwt.module.clientconfiguration.module.patientsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * The standard parameters of the patient search; they are PatientSearchParameter children.
 */
public class PatientSearchStandardParameter extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("PatientSearchStandardParameter", PatientSearchStandardParameter.class, "");
		// Registers the entries whenever this class is registered.
		PatientSearchParameter.init();
	}

	public PatientSearchStandardParameter() {
	}

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}
}
