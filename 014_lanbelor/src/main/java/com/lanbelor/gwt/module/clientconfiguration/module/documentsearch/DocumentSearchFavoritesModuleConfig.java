/*
 * Registers a DocumentSearchBaseModuleConfig subtype under the name given by
 * ModuleResource.MODULE_DOCUMENT_SEARCH_FAVORITES, and adds no settings of its own. init() has no
 * body and only triggers that registration when called. afterInitCS only delegates.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;

public class DocumentSearchFavoritesModuleConfig extends DocumentSearchBaseModuleConfig {
    
    private static final long serialVersionUID = -5776534430308239039L;

    static {
        COBClassModel.instance().addClassDef(ModuleResource.MODULE_DOCUMENT_SEARCH_FAVORITES.getName(), DocumentSearchFavoritesModuleConfig.class, "The client-side configuration of the " //$NON-NLS-1$
                + "SpiritGwtApplicationModule"); //$NON-NLS-1$
    }

    public static void init() {
    }
    
    @GwtIncompatible
    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
    }
}
