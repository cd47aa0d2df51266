/*
 * Configuration for the filtered document search module, registered under the
 * ModuleResource.MODULE_DOCUMENT_SEARCH_FILTERED name. The isHideGetAllButton flag is read once in
 * afterInitCS through a shared static accessor and cached in a field. isHideGetAllButton() is
 * therefore meaningful only after afterInitCS has run; before that it returns Java's default
 * false. The two document limits are read on every call instead, and their CodeSystemException
 * reaches the caller.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;

public class DocumentSearchFilteredModuleConfig extends DocumentSearchBaseModuleConfig {
    
    private static final long serialVersionUID = -5776534430308239039L;

    static {
        COBClassModel.instance().addClassDef(ModuleResource.MODULE_DOCUMENT_SEARCH_FILTERED.getName(), DocumentSearchFilteredModuleConfig.class, "The client-side configuration of the " //$NON-NLS-1$
                + "SpiritGwtApplicationModule"); //$NON-NLS-1$
    }

    /**
     * One static accessor serves every instance; value(this) resolves it per object.
     * GwtIncompatible excludes it from client compilation, like afterInitCS.
     */
    @GwtIncompatible
    private static final AttrCfgBool COB_CFG_IS_HIDE_GET_ALL_BUTTON = new AttrCfgBool("isHideGetAllButton", DocumentSearchFilteredModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "Indicates if the button, which triggers a 'GetAll' search, should be hidden.");
    
    public static void init() {
    }
    
    @GwtIncompatible
    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
        
        // Comes after super.afterInitCS() and fills the field that the getter below returns.
        this.isHideGetAllButton = (Boolean) COB_CFG_IS_HIDE_GET_ALL_BUTTON.value(this);
    }

    /**
     * Indicates if the button, which triggers a 'GetAll' search, should be hidden.
     */
    protected boolean isHideGetAllButton;

    // --- IS / GET METHODS ---------------------------------------------------------------------------------------
    
    public boolean isHideGetAllButton() {
        return this.isHideGetAllButton;
    }
    
    // --- Methods ------------------------------------------------------------------------------------------------

    public Integer getDocumentLimit() throws CodeSystemException {
        // The key is declared against DocumentSearchBaseModuleConfig.class, not this class. The
        // value is read anew on each call rather than cached.
        return (Integer) new AttrCfgInt("documentLimit", DocumentSearchBaseModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }

    /**
     * Same lookup pattern as getDocumentLimit, under the key "documentLimitPastYears".
     */
    public Integer getDocumentLimitPastYears() throws CodeSystemException  {
        return (Integer) new AttrCfgInt("documentLimitPastYears", DocumentSearchBaseModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }

}
