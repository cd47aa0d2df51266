/*
 * Holds the sort orders offered by an HPD search as HpdSearchOrderingParameter children, and reads
 * the label of the first choice from its own configuration. Loading the class registers it with
 * COBClassModel. Through the child's init(), it then registers the child class as well.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch;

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
 * The sort orders an HPD search offers, and the one chosen at first.
 */
public class HpdSearchOrdering extends CI {

	private static final long serialVersionUID = 1L;

	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("HpdSearchOrdering", HpdSearchOrdering.class, "");
		// Calling the empty init() loads HpdSearchOrderingParameter, so its static block registers
		// that class right after this one.
		HpdSearchOrderingParameter.init();
	}

	/**
	 * The label of the sort order chosen at first.
	 */
	public String getDefault() throws CodeSystemException {
		return (String) new AttrCfgStr("default", HpdSearchOrdering.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	// childs

	public List<HpdSearchOrderingParameter> getHpdSearchOrderingParameter() {
		// The class filter drops children of any other class.
		return new IteratorCOBImpl<HpdSearchOrderingParameter>(getChilds(), new COBIteratorFilter[] { new COBIteratorFilterClass(HpdSearchOrderingParameter.class) }).getList();
	}
}
