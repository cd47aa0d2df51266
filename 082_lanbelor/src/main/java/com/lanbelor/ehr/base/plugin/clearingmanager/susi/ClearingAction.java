/*
 * Models one action node in a code-system tree. It holds three configured strings, which the code
 * system fills through the afterInitCS hook. Until that hook runs, all three fields and their
 * getters return null. reCreate builds a detached copy with the key and the three fields, and
 * ClearingTypesList uses it when it copies the whole type tree.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.susi;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

public class ClearingAction extends CI {

	// members and getters

	@GwtIncompatible
	private static final AttrCfgStr clearingActionTypeCfg = new AttrCfgStr("clearingActionType", ClearingAction.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "Describes which foward queue entry type this actions targets (KBS, ZPI or DOC).");
	/**
	 * The field stays null until afterInitCS copies the configured value into it. Getters read
	 * this field, not the configuration.
	 */
	protected String clearingActionType = null;

	@GwtIncompatible
	private static final AttrCfgStr clearingActionCfg = new AttrCfgStr("clearingAction", ClearingAction.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "Tells the Clearing Manager to either set the foward queue entry to active or remove it.");
	protected String clearingAction = null;

	@GwtIncompatible
	private static final AttrCfgStr descriptionCfg = new AttrCfgStr("description", ClearingAction.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "Description of the Clearing Action.");
	protected String description = null;


	// ------------------------------------------------------------------------
	// code systems 
	// ------------------------------------------------------------------------

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		// The base hook runs first. The three reads below then pull this node's configured values
		// through the static attribute descriptors.
		super.afterInitCS();
		// Each value(this) result is cast to String. A configured value of another type would
		// throw ClassCastException here and stop the rest of the hook.
		clearingActionType = (String) clearingActionTypeCfg.value(this);
		clearingAction = (String) clearingActionCfg.value(this);
		description = (String) descriptionCfg.value(this);
	}


	// ------------------------------------------------------------------------
	// static members 
	// ------------------------------------------------------------------------

	private static final long serialVersionUID = -2190954533036811881L;

	// ------------------------------------------------------------------------
	// init
	// ------------------------------------------------------------------------

	public static void init() {
		// do not create anything
	}

	// getters

	public String getClearingActionType() {
		return clearingActionType;
	}

	public String getClearingAction() {
		return clearingAction;
	}

	public String getDescription() {
		return description;
	}

	// system functions

	@Override
	public String toString() {
		// The description is left out, so two actions that differ only in description print the
		// same.
		return "key: " + getKey() + ", type: " + clearingActionType + ", action: " + clearingAction;
	}

	/**
	 * The copy is made with the plain constructor and never passes through afterInitCS, so the
	 * fields are set by hand. Of the node's attributes, only the key is carried over through
	 * setAttribute.
	 */
	public ClearingAction reCreate(){
		final ClearingAction clearingActionClone = new ClearingAction();
		clearingActionClone.setAttribute("key", this.getKey());		
		clearingActionClone.clearingAction = this.clearingAction;
		clearingActionClone.clearingActionType = this.clearingActionType;		
		clearingActionClone.description = this.description;
		return clearingActionClone;
	}

}
