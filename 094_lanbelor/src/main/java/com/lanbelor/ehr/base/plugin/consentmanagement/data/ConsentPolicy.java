/*
 * Code-system item describing one consent policy: a policy set id, a description, a code system
 * and its name, and an XDS source. When the class is loaded, the static block registers it under
 * the name ConsentPolicy in the class model. afterInitCS then reads each configured attribute of
 * the item into the matching field. The setters let the same fields be filled by hand.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

public class ConsentPolicy extends CI {

	private static final long serialVersionUID = 3532903620981174612L;

	/**
	 * Has no body; calling it forces the class to be initialised, which runs the static
	 * registration block. ConsentUseCase calls it from its own static block.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("ConsentPolicy", ConsentPolicy.class, "The client-side configuration of the SpiritGwtApplicationModule");
	}
	
	/**
	 * The attribute readers and afterInitCS are marked GwtIncompatible, so they are left out of
	 * GWT client code, and the client side only sees the plain fields.
	 */
	@GwtIncompatible
	private static final AttrCfgStr policySetIdCfg = new AttrCfgStr("policySetId", ConsentPolicy.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "If it should be allowed to edit the consent of a patient");
	@GwtIncompatible
	private static final AttrCfgStr descriptionCfg = new AttrCfgStr("description", ConsentPolicy.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "If it should be allowed to edit the consent of a patient");
	@GwtIncompatible
	private static final AttrCfgStr codeSystemCfg = new AttrCfgStr("codeSystem", ConsentPolicy.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "If it should be allowed to edit the consent of a patient");
	@GwtIncompatible
	private static final AttrCfgStr codeSystemNameCfg = new AttrCfgStr("codeSystemName", ConsentPolicy.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "If it should be allowed to edit the consent of a patient");
	
	@GwtIncompatible
	private static final AttrCfgStr xdsSourceCfg = new AttrCfgStr("xdsSource", ConsentPolicy.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "optional: used XdsSource to submit the BPPC. if not given, the default XdsSource in the XdsSourceEBP will be chosen");
	
	@GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {
		// Runs the base initialisation first, then copies each configured value into its field.
		// These assignments are unconditional, so they overwrite any value set earlier through a
		// setter.
		super.afterInitCS();
		policySetId = (String) policySetIdCfg.value(this);
		description = (String) descriptionCfg.value(this);
		codeSystem = (String) codeSystemCfg.value(this);
		codeSystemName = (String) codeSystemNameCfg.value(this);
		xdsSource = (String) xdsSourceCfg.value(this);
	}
	
	/**
	 * Plain fields that start as null and are filled by afterInitCS or the setters, so code that
	 * cannot use the readers still has the values.
	 */
	protected String policySetId = null;
	protected String description = null;
	protected String codeSystem = null;
	protected String codeSystemName = null;
	protected String xdsSource = null;
	
	
	public String getPolicySetId() {
		return policySetId;
	}
	public void setPolicySetId(String policySetId) {
		this.policySetId = policySetId;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCodeSystem() {
		return codeSystem;
	}
	public void setCodeSystem(String codeSystem) {
		this.codeSystem = codeSystem;
	}
	public String getCodeSystemName() {
		return codeSystemName;
	}
	public void setCodeSystemName(String codeSystemName) {
		this.codeSystemName = codeSystemName;
	}
	public String getXdsSource() {
		return xdsSource;
	}
	public void setXdsSource(String xdsSource) {
		this.xdsSource = xdsSource;
	}

	/**
	 * The policy in one line for the log: its policy set id, description and code system.
	 */
	public String toStringShort() {
		return "ConsentPolicy [policySetId=" + policySetId + ", description=" + description + ", codeSystem=" + codeSystem + "]";
	}
}
