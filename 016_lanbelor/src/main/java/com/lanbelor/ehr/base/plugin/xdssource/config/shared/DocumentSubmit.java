/*
 * Registers a configuration class for submitting a document in the code-system class model; all
 * other behavior comes from the XDS document metadata base.
 */
package com.lanbelor.ehr.base.plugin.xdssource.config.shared;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.common.xds.XdsDocumentMetadata;

public class DocumentSubmit extends XdsDocumentMetadata
{
    /** serialVersionUID */
    private static final long serialVersionUID = 1043320132706289082L;
    
    static
    {
        COBClassModel.instance().addClassDef("DocumentSubmit", DocumentSubmit.class, "Configuration for submitting a document");
    }
    
    /**
     * The body is empty, but calling it triggers class initialization and with it the static
     * registration.
     */
    public static void init()
    {
    }
    
    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException
    {
        super.afterInitCS();
    }

}
