package com.lanbelor.gwt.module.clientconfiguration.module.hpdedit;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * A field of an HPD edit block: the parameter of the FHIR object it edits (a name of the object's
 * data model) and its label (a language key).
 */
public class HpdEditDataBlockField extends CI {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("HpdEditDataBlockField", HpdEditDataBlockField.class, "");
	}

	public String getParameter() throws CodeSystemException {
		return (String) new AttrCfgStr("parameter", HpdEditDataBlockField.class, COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
	}

	public String getLabel() throws CodeSystemException {
		return (String) new AttrCfgStr("label", HpdEditDataBlockField.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	public boolean isMandatory() throws CodeSystemException {
		return (Boolean) new AttrCfgBool("isMandatory", HpdEditDataBlockField.class, COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
	}

	/**
	 * TEXT (a text field), VALUELIST or CODINGVALUELIST (a choice of the codes of a scheme set), RESOURCELIST (a choice of the HPD's resources of a type, stored as a reference).
	 */
	public String getParameterType() throws CodeSystemException {
		return (String) new AttrCfgStr("type", HpdEditDataBlockField.class, COBCfgValueResolver.COB_ONLY, "TEXT", false, "").value(this);
	}

	/**
	 * The name under which the form loads the field's codes or resources once for all fields that share them; null when the field loads them itself.
	 */
	public String getGlobalDataProvider() throws CodeSystemException {
		return (String) new AttrCfgStr("globalDataProvider", HpdEditDataBlockField.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	/**
	 * The code system (a CSDefinition name) of a value list's scheme set.
	 */
	public String getCodeSystem() throws CodeSystemException {
		return (String) new AttrCfgStr("codeSystem", HpdEditDataBlockField.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	/**
	 * The scheme set (value set) of a value list.
	 */
	public String getSchemeSet() throws CodeSystemException {
		return (String) new AttrCfgStr("schemeSet", HpdEditDataBlockField.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	/**
	 * The parameter that a CODINGVALUELIST field writes the coding scheme of the chosen code to.
	 */
	public String getSystemParameter() throws CodeSystemException {
		return (String) new AttrCfgStr("systemParameter", HpdEditDataBlockField.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	/**
	 * The resource type of a RESOURCELIST field, e.g. Organization.
	 */
	public String getResource() throws CodeSystemException {
		return (String) new AttrCfgStr("resource", HpdEditDataBlockField.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	/**
	 * The parameter of a RESOURCELIST field's resources that is shown for them.
	 */
	public String getDisplayParameter() throws CodeSystemException {
		return (String) new AttrCfgStr("displayParameter", HpdEditDataBlockField.class, COBCfgValueResolver.COB_ONLY, "name", false, "").value(this);
	}
}
