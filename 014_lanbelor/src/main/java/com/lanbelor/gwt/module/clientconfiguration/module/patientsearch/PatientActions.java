package com.lanbelor.gwt.module.clientconfiguration.module.patientsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * The actions the user may perform on a patient.
 */
public class PatientActions extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("PatientActions", PatientActions.class, "");
	}

	public PatientActions() {
	}

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}
}
