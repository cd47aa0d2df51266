/*
 * Describes one entry in a result grouping. Getters read the keys cxi5, cxi1Group, cxi1Value,
 * selectionColor, label, labelStyle, valueStyle, type and dtoIndex, and each lets
 * CodeSystemException propagate. The first two accessors are declared against this class and the
 * rest against DocumentSearchResultTableData.class, yet every one resolves its value on this
 * object. Items can nest, because getDocumentSearchResultGroupItems returns children of this same
 * class. init() is empty; calling it only forces the registration in the static block.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

public class DocumentSearchResultGroupItem extends CP {
    
    private static final long serialVersionUID = -3255192061930369966L;

    static {
        // Registers under "DocumentSearchResultGroupItem"; this takes effect only once the class
        // is initialized.
        COBClassModel.instance().addClassDef("DocumentSearchResultGroupItem", DocumentSearchResultGroupItem.class, "");
    }

    public static void init() {
    }

    @GwtIncompatible
    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
    }
    
    public String getCXi5() throws CodeSystemException {
        return (String) new AttrCfgStr("cxi5", DocumentSearchResultGroupItem.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
    }
    
    public boolean isCXi1Group() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("cxi1Group", DocumentSearchResultGroupItem.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false, "").value(this);
    }
    
    public String getCXi1Value() throws CodeSystemException {
        // From here on, each accessor names DocumentSearchResultTableData.class as owner, while
        // value(this) still reads from this group item.
        return (String) new AttrCfgStr("cxi1Value", DocumentSearchResultTableData.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }
    
    public String getSelectionColor() throws CodeSystemException {
        return (String) new AttrCfgStr("selectionColor", DocumentSearchResultTableData.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }
    
    public String getLabel() throws CodeSystemException {
        return (String) new AttrCfgStr("label", DocumentSearchResultTableData.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }
    
    public String getLabelStyle() throws CodeSystemException {
        return (String) new AttrCfgStr("labelStyle", DocumentSearchResultTableData.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }

    public String getValueStyle() throws CodeSystemException {
        return (String) new AttrCfgStr("valueStyle", DocumentSearchResultTableData.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }

    /**
     * Uses the key "type", the same key that DocumentSearchResultFilterItem.getItemType reads.
     */
    public String getItemType() throws CodeSystemException {
        return (String) new AttrCfgStr("type", DocumentSearchResultTableData.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }

    public String getDtoIndex() throws CodeSystemException {
        return (String) new AttrCfgStr("dtoIndex", DocumentSearchResultTableData.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }
    
    // --- Methods ------------------------------------------------------------------------------------------------     
    
    public List<DocumentSearchResultGroupItem> getDocumentSearchResultGroupItems() {
        // Returns nested group items of this same class, so groups can form a tree; children of
        // other classes are omitted.
        return new IteratorCOBImpl(getChilds(), new COBIteratorFilter[] {new COBIteratorFilterClass(DocumentSearchResultGroupItem.class)}).getList();
    }

}
