/*
 * Reads four form-filler settings from the code-system configuration on every call. Each getter
 * builds a fresh AttrCfgStr or AttrCfgBool for one named attribute and asks it for this instance's
 * value, so nothing is cached and any call can throw CodeSystemException.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * The form filler settings: the form manager and archiver URLs, the form shown by default and
 * whether the response is encoded.
 */
public class FormFiller extends CI {

	private static final long serialVersionUID = 1L;

	static {
		// Registers the class with the COBClassModel singleton under the name FormFiller the first
		// time the class is initialized.
		COBClassModel.instance().addClassDef("FormFiller", FormFiller.class, "");
	}

	public FormFiller() {
	}

	/**
	 * Empty; a call only forces class initialization, which runs the registration above.
	 */
	public static void init() {
	}

	public String getFormManagerURL() throws CodeSystemException {
		return (String) new AttrCfgStr("formManagerURL", FormFiller.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	public String getFormArchiverURL() throws CodeSystemException {
		return (String) new AttrCfgStr("formArchiverURL", FormFiller.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	public String getDefaultFormID() throws CodeSystemException {
		return (String) new AttrCfgStr("defaultFormID", FormFiller.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	public boolean isResponseEncoded() throws CodeSystemException {
		// Same pattern as the string getters, but read through AttrCfgBool, with false passed
		// where they pass null.
		return (boolean) new AttrCfgBool("isResponseEncoded", FormFiller.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
	}
}
