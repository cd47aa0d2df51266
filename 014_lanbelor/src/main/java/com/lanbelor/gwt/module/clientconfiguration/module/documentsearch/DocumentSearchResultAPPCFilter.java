/*
 * Registers a DocumentSearchResultFilter subtype under "DocumentSearchResultAPPCFilter" and adds
 * nothing else. Its static block also calls DocumentSearchResultFilterItem.init(), so the item
 * class is registered whenever this filter class is initialized.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;

public class DocumentSearchResultAPPCFilter extends DocumentSearchResultFilter {

	private static final long serialVersionUID = -3255192061930369966L;

    static {
        COBClassModel.instance().addClassDef("DocumentSearchResultAPPCFilter", DocumentSearchResultAPPCFilter.class, "");
		DocumentSearchResultFilterItem.init();
    }

	public static void init() {
    }

	@GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {
	    super.afterInitCS();
	}
    
}
