/*
 * A configuration node whose DocumentClassificationDataGroup children are collected by
 * getDocumentClassificationDataGroups. The static block registers the class under the literal name
 * DocumentClassificationDataGroups and calls DocumentClassificationDataGroup.init(), so that
 * class's static initializer has already run before any children are read.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

/**
 * DocumentClassificationDataGroups contains a collection of {@link DocumentClassificationDataGroup} elements.
 */
public class DocumentClassificationDataGroups extends CI {

	private static final long serialVersionUID = 2318290711108288027L;
	
	static
	{
		COBClassModel.instance().addClassDef("DocumentClassificationDataGroups", DocumentClassificationDataGroups.class, "");
		DocumentClassificationDataGroup.init();
	}
	
	/**
	 * Has no body; calling it forces class initialization so the static block runs.
	 */
	public static void init()
	{
		
	}
	
	/**
	 * Excluded from GWT client code; it only delegates to the parent.
	 */
	@Override
	@GwtIncompatible
	public void afterInitCS()		throws CodeSystemException {
		super.afterInitCS();
	}
	
	/**
	 * Of type {@link DocumentClassificationDataGroup}
	 */
	@SuppressWarnings("unchecked")
	public List<DocumentClassificationDataGroup> getDocumentClassificationDataGroups(){
		// Filters by the Class object instead of a name string, and returns the children of this
		// node that pass that filter.
		return new IteratorCOBImpl<DocumentClassificationDataGroup>(this.getChilds(),
						new COBIteratorFilter[]{new COBIteratorFilterClass(DocumentClassificationDataGroup.class)}).getList();
	}

}
