/*
 * Represents a subtype node that groups ClearingAction children under a configured title and
 * description. afterInitCS reads both strings. It then replaces the action list with the
 * ClearingAction children found by filtering getChilds by class. addClearingAction appends to
 * whichever list is current, and ClearingTypesList relies on this to fill cloned subtypes.
 * reCreate copies only the key, title and description, so the caller must add the actions itself.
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

public class ClearingSubType extends CI {

	// member, setters and getters

	private List<ClearingAction> clearingActions = new ArrayList<ClearingAction>();

	@GwtIncompatible
	private static final AttrCfgStr descriptionCfg = new AttrCfgStr("description", ClearingSubType.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "Extensive description of the subtype, which is a certain manifestation of a nz clearing case.");
	protected String description = null;

	@GwtIncompatible
	private static final AttrCfgStr titleCfg = new AttrCfgStr("title", ClearingSubType.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "Title of the subtype, which is used in the action dropdown.");
	protected String title = null;


	// ------------------------------------------------------------------------
	// code systems 
	// ------------------------------------------------------------------------

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		description = (String) descriptionCfg.value(this);
		title = (String) titleCfg.value(this);
		// The filtered child list replaces the field outright. Any actions added before this hook
		// ran are dropped.
		clearingActions = new IteratorCOBImpl(getChilds(), 
				new COBIteratorFilter[]{ new COBIteratorFilterClass(ClearingAction.class) }).getList();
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

	// getters and setters

	public List<ClearingAction> getClearingActions() {
		return clearingActions;
	}

	/**
	 * Appends to the current list, which is the initial ArrayList or the list from getList, with
	 * no duplicate check.
	 */
	public void addClearingAction(ClearingAction clearingAction) {
		clearingActions.add(clearingAction);
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Setters change only the field. A later afterInitCS run overwrites them with the configured
	 * value.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	// system functions

	public ClearingSubType reCreate(){
		// The clone starts with an empty action list. createClone in ClearingTypesList adds copied
		// actions to it afterwards.
		final ClearingSubType clearingSubTypeClone = new ClearingSubType();
		clearingSubTypeClone.setAttribute("key", this.getKey());		
		clearingSubTypeClone.description = this.description;
		clearingSubTypeClone.title = this.title;
		return clearingSubTypeClone;
	}

}
