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

	/**
	 * The grid of each parameter, e.g. "s12 m6 l4".
	 */
	public String getLayout() throws CodeSystemException {
		return (String) new AttrCfgStr("layout", PatientSearchStandardParameter.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	// childs

	public List<PatientSearchParameter> getPatientSearchParameters() {
		return new IteratorCOBImpl<PatientSearchParameter>(getChilds(), new COBIteratorFilter[] { new COBIteratorFilterClass(PatientSearchParameter.class) }).getList();
	}
}
