/*
 * Container for DocumentSearchDestination entries. getDocumentSearchDestinations picks the
 * destinations out of the children by class, and isVisible reads a visibility flag. The static
 * block registers this class and then calls DocumentSearchDestination.init(), so initializing the
 * container also registers the child type.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

public class DocumentSearchDestinations extends CI {

	private static final long serialVersionUID = -3255192061930369966L;

    static {
        COBClassModel.instance().addClassDef("DocumentSearchDestinations", DocumentSearchDestinations.class, "");
        // Forces the child class to register before any of its instances are listed.
        DocumentSearchDestination.init();
    }

	public static void init() {
    }

	@GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {
	    super.afterInitCS();
	}

	public List<DocumentSearchDestination> getDocumentSearchDestinations() {
	    
	    // Children of other classes are left out of the returned list.
	    return new IteratorCOBImpl(getChilds(), new COBIteratorFilter[] {new COBIteratorFilterClass(DocumentSearchDestination.class)}).getList();
	}

	public Boolean isVisible() {
	    
	    // Unlike the other getters in this document, a failed lookup returns true without printing
	    // the error, so the destinations stay visible.
	    try {
            return (Boolean) new AttrCfgBool("isVisible", DocumentSearchDestinations.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false, "").value(this);
        } catch (CodeSystemException e) {
            return true;
        }
        
	}

}
