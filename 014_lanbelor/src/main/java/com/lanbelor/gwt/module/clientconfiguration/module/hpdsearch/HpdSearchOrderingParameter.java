/*
 * Reads one sort order of an HPD search from its configuration node: a label, the sort parameter
 * and whether it sorts ascending. Each getter builds a fresh accessor for its key and reads the
 * value from this object. Loading the class registers it with COBClassModel.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * A sort order of an HPD search: its label, the FHIR sort parameter and its direction.
 */
public class HpdSearchOrderingParameter extends CI {

	private static final long serialVersionUID = 1L;

	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("HpdSearchOrderingParameter", HpdSearchOrderingParameter.class, "");
	}

	public String getLabel() throws CodeSystemException {
		return (String) new AttrCfgStr("label", HpdSearchOrderingParameter.class, COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
	}

	public String getParameter() throws CodeSystemException {
		return (String) new AttrCfgStr("parameter", HpdSearchOrderingParameter.class, COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
	}

	public boolean isAscending() throws CodeSystemException {
		// The default passed is true, so an order with no ascending value sorts ascending.
		return (Boolean) new AttrCfgBool("ascending", HpdSearchOrderingParameter.class, COBCfgValueResolver.COB_ONLY, true, false, "").value(this);
	}
}
