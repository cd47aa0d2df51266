/*
 * Represents one clearing case type that holds ClearingSubType children and two configured
 * strings. afterInitCS reads both strings, then rebuilds the subtype list from the children whose
 * class is ClearingSubType. addClearingSubType and reCreate let ClearingTypesList rebuild a
 * detached tree level by level. The clone carries the key and both strings but no subtypes.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.susi;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.ArrayList;
import java.util.List;

public class ClearingType extends CI {

	// members and getters

	private List<ClearingSubType> clearingSubTypes = new ArrayList<ClearingSubType>();

	@GwtIncompatible
	private static final AttrCfgStr nzTypeCfg = new AttrCfgStr("nzType", ClearingType.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The designated name (nz name) of the clearing case.");
	protected String nzType = null;

	@GwtIncompatible
	private static final AttrCfgStr actionTypeCfg = new AttrCfgStr("actionType", ClearingType.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The action type of the clearing case defined in the requirements (a, b or c).");
	protected String actionType = null;


	// ------------------------------------------------------------------------
	// code systems 
	// ------------------------------------------------------------------------

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// Both fields stay null until this hook runs. Each value is cast to String, so a value of
		// another type throws ClassCastException.
		nzType = (String) nzTypeCfg.value(this);
		actionType = (String) actionTypeCfg.value(this);
		// The subtype list is replaced, not merged. Subtypes added earlier through
		// addClearingSubType are lost if this hook runs after them.
		clearingSubTypes = new IteratorCOBImpl(getChilds(), 
				new COBIteratorFilter[]{ new COBIteratorFilterClass(ClearingSubType.class) }).getList();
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

	public String getNZType() {
		return nzType;
	}

	public String getActionType() {
		return actionType;
	}	

	public List<ClearingSubType> getClearingSubTypes() {
		return clearingSubTypes;
	}

	/**
	 * No duplicate or null check, so the same subtype can appear twice.
	 */
	public void addClearingSubType(ClearingSubType subType) {
		clearingSubTypes.add(subType);
	}

	// system functions

	@Override
	public String toString() {
		// The key comes from the base class, while nzType and actionType print as null before
		// initialisation.
		return "key: " + getKey() + ", nzType: " + nzType + ", actionType: " + actionType;
	}

	public ClearingType reCreate(){
		// The clone's subtype list is the fresh empty ArrayList from the field initialiser.
		final ClearingType clearingTypeClone = new ClearingType();		
		clearingTypeClone.setAttribute("key", this.getKey());		
		clearingTypeClone.actionType = this.actionType;
		clearingTypeClone.nzType = this.nzType;
		return clearingTypeClone;
	}

}
