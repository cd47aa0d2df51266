package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

/**
 * One position of the document submit switch: its label, whether it is preselected and the custom slot it sets.
 */
public class DocumentSubmitSwitchState extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentSubmitSwitchState", DocumentSubmitSwitchState.class, "");
	}

	public DocumentSubmitSwitchState() {
	}

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	/**
	 * The label of the position.
	 */
	public String getLabel() {
		try {
			return (String) new AttrCfgStr("label", DocumentSubmitSwitchState.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Whether the position is selected at start.
     * Default: false
	 */
	public boolean isPreSelected() {
		try {
			return (boolean) new AttrCfgBool("isPreSelected", DocumentSubmitSwitchState.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The name of the custom slot set in this position, or null.
	 */
	public String getSlot() {
		try {
			return (String) new AttrCfgStr("slot", DocumentSubmitSwitchState.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The value of the custom slot, or null.
	 */
	public String getSlotValue() {
		try {
			return (String) new AttrCfgStr("slotValue", DocumentSubmitSwitchState.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}
}
