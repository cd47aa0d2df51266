/*
 * Acts as the root of the clearing configuration tree. Its ClearingType children are gathered in
 * afterInitCS. createClone walks types, then subtypes, then actions, and rebuilds each level with
 * reCreate. This yields a tree of new objects that shares no list with the original.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.susi;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.ArrayList;
import java.util.List;

public class ClearingTypesList extends CI {

	// member, setters and getters

	private List<ClearingType> clearingTypes = new ArrayList<ClearingType>();


	// ------------------------------------------------------------------------
	// code systems 
	// ------------------------------------------------------------------------

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// Only direct children of class ClearingType are kept. The previous list is discarded.
		clearingTypes = new IteratorCOBImpl(getChilds(), 
				new COBIteratorFilter[]{ new COBIteratorFilterClass(ClearingType.class) }).getList();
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

	public List<ClearingType> getClearingTypes() {
		return clearingTypes;
	}		

	public void addClearingType(ClearingType type) {
		clearingTypes.add(type);
	}

	/**
	 * Stores the caller's list itself, so later changes through either reference affect both.
	 */
	public void setClearingTypes(List<ClearingType> clearingTypes) {
		this.clearingTypes = clearingTypes;		
	}

	/**
	 * Each clone is attached to its parent clone before its own children are copied. With 2 types
	 * of 3 subtypes each, and 2 actions per subtype, this makes 2 + 6 + 12 = 20 reCreate calls. An
	 * empty list gives an empty clone.
	 */
	public ClearingTypesList createClone(){
		final ClearingTypesList clearingTypesListClone = new ClearingTypesList();
		for (ClearingType clearingType : clearingTypes){
			ClearingType clearingTypeClone = clearingType.reCreate();
			clearingTypesListClone.addClearingType(clearingTypeClone);
			for (ClearingSubType clearingSubType : clearingType.getClearingSubTypes()) {
				ClearingSubType clearingSubTypeClone = clearingSubType.reCreate();
				clearingTypeClone.addClearingSubType(clearingSubTypeClone);
				for (ClearingAction clearingAction : clearingSubType.getClearingActions()) {
					ClearingAction clearingActionClone = clearingAction.reCreate();
					clearingSubTypeClone.addClearingAction(clearingActionClone);
				}
			}
		}
		return clearingTypesListClone;		
	}



}
