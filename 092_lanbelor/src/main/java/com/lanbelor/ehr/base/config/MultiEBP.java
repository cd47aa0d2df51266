package com.lanbelor.ehr.base.config;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * Settings the plugins share (element "MultiEBP", a child of the EhrApplication configuration): how
 * the patient ids of the local XDS domain are told apart (subSetPatIdBehavior: 0 any XDS patient id,
 * 1 the local XDS patient id with the local working namespace, 2 the local XDS patient id without
 * namespace check) and whether documents may be submitted to remote communities.
 */
public class MultiEBP extends CI {

	private static final long serialVersionUID = 4301297650384017219L;

	static {
		COBClassModel.instance().addClassDef("MultiEBP", MultiEBP.class, "Settings shared by the plugins");
	}

	public static void init() {
	}

	private static final AttrCfgInt subSetPatIdBehaviorCobCfg = new AttrCfgInt("subSetPatIdBehavior", MultiEBP.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 0, false, "0: ANYXDSPID, 1: LOCXDSPID, 2: LOCXDSPID without namespace check");

	private static final AttrCfgBool allowRemoteSubmitCobCfg = new AttrCfgBool("allowRemoteSubmit", MultiEBP.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "Whether documents may be submitted to remote communities");

	private static final AttrCfgBool ignoreUsrAssertionsCobCfg = new AttrCfgBool("ignoreUsrAssertions", MultiEBP.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "Whether the user's assertions are left out of the requests");

	private static final AttrCfgBool fallbackIdentityAssertionCobCfg = new AttrCfgBool("fallbackIdentityAssertion", MultiEBP.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "Whether the identity assertion is sent where no assertion is configured for an endpoint");

	private int subSetPatIdBehavior = 0;
	private boolean allowRemoteSubmit = false;
	private boolean ignoreUsrAssertions = false;
	private boolean fallbackIdentityAssertion = false;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		subSetPatIdBehavior = subSetPatIdBehaviorCobCfg.value(this);
		allowRemoteSubmit = allowRemoteSubmitCobCfg.value(this);
		ignoreUsrAssertions = ignoreUsrAssertionsCobCfg.value(this);
		fallbackIdentityAssertion = fallbackIdentityAssertionCobCfg.value(this);
	}

	public int getSubSetPatIdBehavior() {
		return subSetPatIdBehavior;
	}

	public boolean isAllowRemoteSubmit() {
		return allowRemoteSubmit;
	}

	public boolean isIgnoreUsrAssertions() {
		return ignoreUsrAssertions;
	}

	public boolean isFallbackIdentityAssertion() {
		return fallbackIdentityAssertion;
	}
}
