package com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * A value in a line of the HPD search result table: a parameter of the row's resource.
 */
public class HpdSearchResultTableData extends CI {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("HpdSearchResultTableData", HpdSearchResultTableData.class, "");
	}

	public String getParameter() throws CodeSystemException {
		return (String) new AttrCfgStr("parameter", HpdSearchResultTableData.class, COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
	}

	/**
	 * TEXT, DELIMITER, IMAGE or RATING.
	 */
	public String getParameterType() throws CodeSystemException {
		return (String) new AttrCfgStr("type", HpdSearchResultTableData.class, COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
	}

	/**
	 * The sub-object of the resource that the parameter is read from, null for the resource itself.
	 */
	public String getXPathSelect() throws CodeSystemException {
		return (String) new AttrCfgStr("xPathSelect", HpdSearchResultTableData.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	public String getLabel() throws CodeSystemException {
		return (String) new AttrCfgStr("label", HpdSearchResultTableData.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	public String getLabelStyle() throws CodeSystemException {
		return (String) new AttrCfgStr("labelStyle", HpdSearchResultTableData.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	public String getValueStyle() throws CodeSystemException {
		return (String) new AttrCfgStr("valueStyle", HpdSearchResultTableData.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}
}
