/*
 * Groups the standard fields of an HPD search form: one layout string for all of them and the
 * HpdSearchParameter children that define each field. Loading the class registers it with
 * COBClassModel and then loads HpdSearchParameter so that it registers as well.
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
 * The standard search parameters of an HPD search module, shown with one layout.
 */
public class HpdSearchStandardParameter extends CI {

	private static final long serialVersionUID = 1L;

	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("HpdSearchStandardParameter", HpdSearchStandardParameter.class, "");
		HpdSearchParameter.init();
	}

	/**
	 * The grid of each parameter, e.g. "s12 m6 l4".
	 */
	public String getLayout() throws CodeSystemException {
		// This single value applies to every child parameter; HpdSearchParameter has no layout
		// getter of its own.
		return (String) new AttrCfgStr("layout", HpdSearchStandardParameter.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	// childs

	public List<HpdSearchParameter> getHpdSearchParameters() {
		// The filter leaves out children of other classes.
		return new IteratorCOBImpl<HpdSearchParameter>(getChilds(), new COBIteratorFilter[] { new COBIteratorFilterClass(HpdSearchParameter.class) }).getList();
	}
}
