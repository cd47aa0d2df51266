/*
 * Configuration node registered under the class name SRRenderer. It reads two string attributes,
 * workingDir and dcmtkTool, when afterInitCS runs and exposes them through getters; before that
 * call both getters return null.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.config;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

public class SRRenderer extends CI {

	private static final long serialVersionUID = 8181501859261060548L;
	private static final AttrCfgStr workingDirCfg;
	private static final AttrCfgStr dcmtkToolCfg;

	static {
		COBClassModel.instance().addClassDef("SRRenderer", SRRenderer.class, "SRRenderer");
		workingDirCfg = new AttrCfgStr("workingDir", SRRenderer.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "");
		// Resolved with COB_AND_PARENTS, where workingDir uses COB_ONLY.
		dcmtkToolCfg = new AttrCfgStr("dcmtkTool", XdsConsumerImpl.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, null,
				false, "");
	}

	public static void init() {
		// dummy init which instead of the empty static block
		// forces the class to be initialized
	}

	private String workingDir = null;
	private String dcmtkTool = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// Values are read only here, so a later configuration change shows up in the getters only
		// after another afterInitCS; the casts expect String values.
		workingDir = (String) workingDirCfg.value(this);
		dcmtkTool = (String) dcmtkToolCfg.value(this);
	}

	public String getWorkingDir() {
		return workingDir;
	}

	public String getDcmtkTool() {
		return dcmtkTool;
	}

}
