package com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * A search parameter of an HPD search: its FHIR search parameter, its type (TEXT or VALUELIST) and label (a language key).
 */
public class HpdSearchParameter extends CI {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("HpdSearchParameter", HpdSearchParameter.class, "");
	}

	public String getParameterType() throws CodeSystemException {
		return (String) new AttrCfgStr("type", HpdSearchParameter.class, COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
	}

	public String getParameter() throws CodeSystemException {
		return (String) new AttrCfgStr("parameter", HpdSearchParameter.class, COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
	}

	public String getLabel() throws CodeSystemException {
		return (String) new AttrCfgStr("label", HpdSearchParameter.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	/**
	 * The system of a token parameter (e.g. of an identifier), sent as "system|value".
	 */
	public String getSystem() {
		try {
			return (String) new AttrCfgStr("system", HpdSearchParameter.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
		} catch (CodeSystemException e) {
		}
		return null;
	}

	/**
	 * Whether the field is shown; true unless configured otherwise.
	 */
	public boolean isVisible() throws CodeSystemException {
		return (Boolean) new AttrCfgBool("isVisible", HpdSearchParameter.class, COBCfgValueResolver.COB_ONLY, true, false, "").value(this);
	}

	/**
	 * The codes of a VALUELIST parameter, separated by ";".
	 */
	public String getValues() throws CodeSystemException {
		return (String) new AttrCfgStr("values", HpdSearchParameter.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}
}
