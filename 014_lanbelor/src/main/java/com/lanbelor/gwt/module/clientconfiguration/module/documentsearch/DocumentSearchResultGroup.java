/*
 * Holds result group items, found among the children by class, plus the singleDocumentFolder flag.
 * Initializing the class registers it and calls DocumentSearchResultGroupItem.init(), so the item
 * class is registered too.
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

public class DocumentSearchResultGroup extends CI {
    
    private static final long serialVersionUID = -3255192061930369966L;

    static {
        COBClassModel.instance().addClassDef("DocumentSearchResultGroup", DocumentSearchResultGroup.class, "");
        // Forces the item class to register whenever this group class is initialized.
        DocumentSearchResultGroupItem.init();
    }

    public static void init() {
    }

    @GwtIncompatible
    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
    }
    
    public List<DocumentSearchResultGroupItem> getDocumentSearchResultGroupItems() {
        // Children of other classes are left out of the returned list.
        return new IteratorCOBImpl(getChilds(), new COBIteratorFilter[] {new COBIteratorFilterClass(DocumentSearchResultGroupItem.class)}).getList();
    }
    
    public boolean singleDocumentFolder() throws CodeSystemException {
        // The accessor names DocumentSearchResultGroupItem.class as its owning class, but
        // value(this) resolves it on this group object.
        return (Boolean) new AttrCfgBool("singleDocumentFolder", DocumentSearchResultGroupItem.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
    }

}
