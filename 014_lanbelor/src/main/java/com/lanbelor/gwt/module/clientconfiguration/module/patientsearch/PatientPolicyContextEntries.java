/*
 * Holds the PolicyContextEntry children that list policy creations for the patient context menu.
 * Loading the class registers it with COBClassModel and then loads PolicyContextEntry so it
 * registers as well.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patientsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

/**
 * The policy creations shown in the patient context menu.
 */
public class PatientPolicyContextEntries extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("PatientPolicyContextEntries", PatientPolicyContextEntries.class, "");
		PolicyContextEntry.init();
	}

	public PatientPolicyContextEntries() {
	}

	public static void init() {
	}

	//childs

	public List<PolicyContextEntry> getPolicyContextEntries() {
		// Only PolicyContextEntry children pass the class filter; other children of this node are
		// ignored.
		return new IteratorCOBImpl<PolicyContextEntry>(getChilds(), new COBIteratorFilter[] { new COBIteratorFilterClass(PolicyContextEntry.class) }).getList();
	}
}
