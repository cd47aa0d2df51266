/*
 * Configures the non-KIS search module. The static block registers the class under
 * MODULE_NONKIS_SEARCH and initializes DocumentClassifications. getDocumentClassifications returns
 * the children of this object whose class name is DocumentClassifications. Calling the empty
 * init() is what triggers that static block.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClassName;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentClassifications;

import java.util.List;

public class NonKisSearchModuleConfig extends DocumentSearchBaseModuleConfig {

	private static final long serialVersionUID = -5776534430308239039L;
	
	static {
		COBClassModel.instance().addClassDef(
        		ModuleResource.MODULE_NONKIS_SEARCH.getName() ,
			NonKisSearchModuleConfig.class, 
			"The client-side configuration of the SpiritGwtApplicationModule" );
		
		DocumentClassifications.init();
	}
	
	public static void init()
	{
		
	}

	/**
	 * Excluded from GWT client compilation; it only delegates to the parent.
	 */
	@GwtIncompatible
	@Override
	public void afterInitCS()
			throws CodeSystemException {
		
		super.afterInitCS();
		

	}
	
	@SuppressWarnings("unchecked")
	public List<DocumentClassifications> getDocumentClassifications() throws Exception
	{
		// Matches by class-name string, and the list is returned just as getList yields it, with
		// no size check, so it may be empty.
		List<DocumentClassifications> classifications = new IteratorCOBImpl<DocumentClassifications>(this.getChilds(),
				new COBIteratorFilter[] 
						{
							new COBIteratorFilterClassName("DocumentClassifications")
						}).getList();
		return classifications;
	}

}
