/*
 * Client configuration object for the document detail module. Loading the class registers it in
 * the COBClassModel under the document-detail module resource name and forces the
 * DocumentCustomSlots and DocumentReferenceIDList classes to initialise. Each getter builds a new
 * accessor for one named setting, resolves it against this instance with value(this) and casts the
 * result. Nothing is cached, so every call resolves again.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentdetail;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentCustomSlots;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentReferenceIDList;

/**
 * The client-side configuration of the SpiritGwtApplicationModuleConfig
 */
public class DocumentDetailModuleConfig extends SpiritGwtApplicationModuleConfig {

    private static final long serialVersionUID = 3518119269658891940L;

    /**
     * CodeSystem: Static Initialiser
     */
    static {
        // Registration is keyed by the module resource name rather than by the class name, and it
        // runs once when the class is loaded.
        COBClassModel.instance().addClassDef( ModuleResource.MODULE_DOCUMENT_DETAIL.getName(), DocumentDetailModuleConfig.class, "The client-side configuration of the SpiritGwtApplicationModule");

        // Calling a static method initialises that class, so the static blocks of these two
        // classes run here; they are the types returned by the two config getters below.
        DocumentCustomSlots.init();
        DocumentReferenceIDList.init();
    }

    /**
     * Has no body; a call only forces this class to load, which runs the static block above.
     */
    public static void init() {
    }

    /**
     * Gibt an ob die angezeigten Metadaten bearbeitbar sind
     * @throws CodeSystemException
     */
    public Boolean isEventCodeEdit()
            throws CodeSystemException {
        // This flag passes false as its boolean argument, where the four other flags in this class
        // pass true; the cast means a value that is not a Boolean fails with ClassCastException.
        return (Boolean) new AttrCfgBool( "isEventCodeEdit", DocumentDetailModuleConfig.class
                , COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false , "")
                .value( this );
    }

    /**
     * @return If a sub-module view should be displayed
     * @throws CodeSystemException
     */
    public Boolean isSubmissionView()
            throws CodeSystemException {
        // A fresh AttrCfgBool is created on every call, so repeated calls repeat the lookup
        // instead of reusing a stored result.
        return (Boolean) new AttrCfgBool( "isSubmissionView", DocumentDetailModuleConfig.class
                , COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false , "")
                .value( this );
    }

    /**
     * @return If a sub-module view should be displayed
     * @throws CodeSystemException
     */
    public Boolean isDetailView()
            throws CodeSystemException {
        return (Boolean) new AttrCfgBool( "isDetailView", DocumentDetailModuleConfig.class
                , COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false , "")
                .value( this );
    }

    /**
     * @return If versioning is enabled
     * @throws CodeSystemException
     */
    public Boolean isVersioning()
            throws CodeSystemException {
        return (Boolean) new AttrCfgBool( "isVersioning", DocumentDetailModuleConfig.class
                , COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false , "")
                .value( this );
    }

    /**
     * @return If the view is read-only
     * @throws CodeSystemException
     */
    public Boolean isReadOnly()
            throws CodeSystemException {
        return (Boolean) new AttrCfgBool( "isReadOnly", DocumentDetailModuleConfig.class
                , COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false , "")
                .value( this );
    }

    /**
     * Gets the document custom slots to add additional slots from a Cfg Value
     * @throws CodeSystemException
     */
    public DocumentCustomSlots getDocumentCustomSlots()
            throws CodeSystemException {
        // The filter string equals the target class's simple name, and the resolved object is cast
        // to that class; the getter below uses the same null and false arguments.
        return (DocumentCustomSlots) new COBCfg( new COBIteratorFilterIndexed("DocumentCustomSlots")
                , DocumentDetailModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCustomSlots.class, null , false, "")
                .value( this );
    }

    public DocumentReferenceIDList getDocumentReferenceIDList()
            throws CodeSystemException {
        // Same pattern as getDocumentCustomSlots, selecting the child named
        // DocumentReferenceIDList and casting it to that type.
        return (DocumentReferenceIDList) new COBCfg( new COBIteratorFilterIndexed("DocumentReferenceIDList")
                , DocumentDetailModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentReferenceIDList.class, null , false, "")
                .value( this );
    }
}
