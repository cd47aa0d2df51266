/*
 * Describes one entry of a result filter. Typed getters read keys such as label, type, data,
 * dtoIndex and regex, plus flags for counter, sorting, context menu, open state and combined code
 * display. Unlike DocumentSearchDestination, every attribute getter declares CodeSystemException
 * and lets it propagate. Items nest: getDocumentSearchResultFilterItem returns child items of this
 * same class, and getDocumentSearchResultFilterDates returns child date entries, both filtered
 * from getChilds() by class. Initializing the class registers it and, through
 * DocumentSearchResultFilterDate.init(), the date class too.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

public class DocumentSearchResultFilterItem extends CI {
    
    private static final long serialVersionUID = -3255192061930369966L;

    static {
        COBClassModel.instance().addClassDef("DocumentSearchResultFilterItem", DocumentSearchResultFilterItem.class, "");
        // Ensures the date class is registered along with this item class.
        DocumentSearchResultFilterDate.init();
    }

    public static void init() {
    }

    @GwtIncompatible
    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
    }

    public boolean isCounter() throws CodeSystemException {
        // The configuration key is "counter" and the sorting key below is "sorting", not the
        // method names. Renaming a key means changing the stored configuration too.
        return (Boolean) new AttrCfgBool("counter", DocumentSearchResultFilterItem.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false, "").value(this);
    }
    
    public boolean isSorting() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("sorting", DocumentSearchResultFilterItem.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false, "").value(this);
    }
    
    // --- Methods ------------------------------------------------------------------------------------------------     
    
    public List<DocumentSearchResultFilterDate> getDocumentSearchResultFilterDates() {
        // Only children that match the DocumentSearchResultFilterDate class filter are returned;
        // other children are skipped.
        return new IteratorCOBImpl(getChilds(), new COBIteratorFilter[] {new COBIteratorFilterClass(DocumentSearchResultFilterDate.class)}).getList();
    }
    
    /**
     * Returns children of this same class, so filter items can form a tree of any depth.
     */
    public List<DocumentSearchResultFilterItem> getDocumentSearchResultFilterItem() {
        return new IteratorCOBImpl(getChilds(), new COBIteratorFilter[] {new COBIteratorFilterClass(DocumentSearchResultFilterItem.class)}).getList();
    }

    public String getLabel() throws CodeSystemException {
        return (String) new AttrCfgStr("label", DocumentSearchResultFilterItem.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
    }

    /**
     * Reads the key "type", while getDataType reads "data". Both keys differ from their method
     * names.
     */
    public String getItemType() throws CodeSystemException {
        return (String) new AttrCfgStr("type", DocumentSearchResultFilterItem.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
    }

    public String getDataType() throws CodeSystemException {
        return (String) new AttrCfgStr("data", DocumentSearchResultFilterItem.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
    }

    public String getDtoIndex() throws CodeSystemException {
        return (String) new AttrCfgStr("dtoIndex", DocumentSearchResultFilterItem.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }

    /**
     * Returned as a raw string; nothing in this class compiles or checks it.
     */
    public String getRegex() throws CodeSystemException {
        return (String) new AttrCfgStr("regex", DocumentSearchResultFilterItem.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }

    public boolean isContextMenuAdded() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isContextMenuAdded", DocumentSearchResultFilterItem.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
    }

    public boolean isOpen() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isOpen", DocumentSearchResultFilterItem.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
    }

    /**
     * The primitive boolean result is unboxed from the Boolean that value(this) returns.
     */
    public boolean isCodeCombinedDisplay() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isCodeCombinedDisplay", DocumentSearchResultFilterItem.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false, "").value(this);
    }

}
