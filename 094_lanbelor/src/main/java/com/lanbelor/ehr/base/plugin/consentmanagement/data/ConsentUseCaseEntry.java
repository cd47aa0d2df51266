/*
 * Code-system item that, after initialisation, collects the keys of its CI child items into a list
 * of strings. Loading the class registers both ConsentUseCaseEntry and HealthCareProviderEntry in
 * the class model, with the latter mapped to plain CI.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.ArrayList;
import java.util.List;

public class ConsentUseCaseEntry extends CI {

	private static final long serialVersionUID = -5382225599840112314L;

	public static void init() {
	}
	
	static {
		COBClassModel.instance().addClassDef("ConsentUseCaseEntry", ConsentUseCaseEntry.class, "The ConsentUseCaseEntry");
		COBClassModel.instance().addClassDef("HealthCareProviderEntry", CI.class, "The HealthCareProviderEntry");
	}
	
	@GwtIncompatible
	private static final AttrCfgStr descriptionCfg = new AttrCfgStr("description", ConsentUseCaseEntry.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "The description");
	
	@GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// Walks the children filtered by class CI and appends each child's key. The list is not
		// cleared first, so a second call adds the same keys again.
		IteratorCOBImpl<CodeItem> iterator = new IteratorCOBImpl<CodeItem>(this.getChilds(), 
				new COBIteratorFilter[] {new COBIteratorFilterClass(CI.class)});
		
		for (CodeItem currentHealthCareProviderEntry : iterator.getList()) {
			healthCareProviderEntries.add(currentHealthCareProviderEntry.getKey());
		}
	}
	
	/**
	 * Starts empty and is filled only by afterInitCS; the getter returns this live list.
	 */
	protected List<String> healthCareProviderEntries = new ArrayList<String>(0);
	
	public List<String> getHealthCareProviderEntries() {
		return healthCareProviderEntries;
	}
}
