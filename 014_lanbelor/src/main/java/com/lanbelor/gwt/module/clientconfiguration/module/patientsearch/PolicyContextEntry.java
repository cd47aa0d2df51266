/*
 * Describes one policy entry of the patient context menu as a configuration item. Loading the
 * class registers it with the class model as "PolicyContextEntry". Once the code system has
 * initialised the item, afterInitCS copies its policyId, display and toolTip attributes into
 * fields. The getters return those fields, so each of them returns null until afterInitCS has run.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patientsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * A policy (BPPC consent) that the patient context menu offers to create: its id, and the
 * language keys of its text and tooltip.
 */
public class PolicyContextEntry extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("PolicyContextEntry", PolicyContextEntry.class, "");
	}

	public static void init() {
	}

	/**
	 * The three attribute descriptors are built once per class and read for each item in
	 * afterInitCS.
	 */
	private static final AttrCfgStr policyIdCfg = new AttrCfgStr("policyId", PolicyContextEntry.class, COBCfgValueResolver.COB_ONLY, null, true, "The id of the policy");
	private static final AttrCfgStr displayCfg = new AttrCfgStr("display", PolicyContextEntry.class, COBCfgValueResolver.COB_ONLY, null, true, "The language key of the menu entry");
	private static final AttrCfgStr toolTipCfg = new AttrCfgStr("toolTip", PolicyContextEntry.class, COBCfgValueResolver.COB_ONLY, null, false, "The language key of the tooltip");

	protected String policyId = null;
	protected String display = null;
	protected String toolTip = null;

	/**
	 * GwtIncompatible keeps this method out of the GWT client build, so the attributes are
	 * resolved only where it runs. The getters only hand out the copied fields.
	 */
	@GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {
		// The parent's initialisation runs before any attribute value is read.
		super.afterInitCS();
		policyId = (String) policyIdCfg.value(this);
		display = (String) displayCfg.value(this);
		toolTip = (String) toolTipCfg.value(this);
	}

	public String getPolicyId() {
		return policyId;
	}

	public String getDisplay() {
		return display;
	}

	public String getToolTip() {
		return toolTip;
	}
}
