/*
 * Answers which patient actions are allowed by reading one boolean configuration key per action
 * from this object. Every public check goes through isAllowed. As a result, each action is allowed
 * when its key is absent and also when reading it fails.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patientsearch;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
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

	public static void init() {
	}

	/**
	 * Allowed unless configured otherwise.
	 */
	public boolean isAllowPatientUpdate() {
		return isAllowed("allowPatientUpdate");
	}

	/**
	 * Allowed unless configured otherwise.
	 */
	public boolean isAllowPatientDelete() {
		return isAllowed("allowPatientDelete");
	}

	/**
	 * Allowed unless configured otherwise.
	 */
	public boolean isAllowEditConsent() {
		return isAllowed("allowEditConsent");
	}

	/**
	 * Allowed unless configured otherwise.
	 */
	public boolean isAllowPatientCreateLocal() {
		return isAllowed("allowPatientCreateLocal");
	}

	/**
	 * The action argument is used directly as the configuration key, and subclasses can reuse this
	 * check for further keys.
	 */
	protected boolean isAllowed(String action) {
		try {
			return (Boolean) new AttrCfgBool(action, PatientActions.class, COBCfgValueResolver.COB_ONLY, true, false, "").value(this);
		} catch (CodeSystemException e) {
			// A read error is printed and treated as allowed, so a broken setting never blocks the
			// action.
			e.printStackTrace();
			return true;
		}
	}
}
