package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * A consent policy of a BPPC submit configuration, chosen by its key: the policy set id,
 * description and code system the BPPC document gets.
 */
public class BppcPolicy extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("BppcPolicy", BppcPolicy.class, "");
	}

	public BppcPolicy() {
	}

	public static void init() {
	}

	public String getPolicySetId() {
		return getStr("policySetId", true);
	}

	public String getDescription() {
		return getStr("description", false);
	}

	public String getCodeSystem() {
		return getStr("codeSystem", true);
	}

	public String getCodeSystemName() {
		return getStr("codeSystemName", false);
	}

	/**
	 * The XDS source of this policy; null leaves the one of the BPPC submit configuration.
	 */
	public String getXdsSource() {
		return getStr("xdsSource", false);
	}

	/**
	 * Whether the policy is set as event code on the submitted document.
	 * Default: false
	 */
	public boolean isEventCode() throws CodeSystemException {
		return (boolean) new AttrCfgBool("isEventCode", BppcPolicy.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
	}

	private String getStr(String name, boolean mandatory) {
		try {
			return (String) new AttrCfgStr(name, BppcPolicy.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, mandatory, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}
}
