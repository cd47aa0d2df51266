/*
 * Holds the set of document actions a user may perform, as a CI node in the code system. Loading
 * the class registers it as DocumentActions and forces DocumentActionsMove to initialise. Ten
 * flags are described by static AttrCfgBool descriptors shared by all instances. afterInitCS,
 * which GWT leaves out of client compilation, copies their resolved values into plain fields, so
 * the simple getters need no code-system access. The other flags, the move settings and the
 * lifecycle target are instead resolved anew on every call.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;

/**
 * Representation of a CI for document actions
 */
public class DocumentActions extends CI {

    private static final long serialVersionUID = 4677579247485976361L;

    public static void init() {
    }

    static {
        // Registered under the plain string DocumentActions, with the same description text the
        // module config uses.
        COBClassModel.instance().addClassDef( "DocumentActions", DocumentActions.class,
                "The client-side configuration of the SpiritGwtApplicationModule" );

        // Runs the static block of DocumentActionsMove, the type that getDocumentActionsMove
        // returns.
        DocumentActionsMove.init();
    }

    /**
     * The descriptors are static, so one instance serves every object, and value(this) supplies
     * the object to resolve against. The boolean argument of each descriptor equals the initial
     * value of its matching field below.
     */
    private static final AttrCfgBool allowDetailDisplayCfg = new AttrCfgBool( "allowDetailDisplay",
            DocumentActions.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false,
            "If it should be allowed to display the details of a document" );

    private static final AttrCfgBool allowDownloadCfg = new AttrCfgBool( "allowDownload", DocumentActions.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false, "If it should be allowed to download the document" );

    private static final AttrCfgBool allowAttestCfg = new AttrCfgBool( "allowAttest", DocumentActions.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "If it should be allowed to attest a document" );

    private static final AttrCfgBool allowMetadataOptionsCfg = new AttrCfgBool( "allowMetadataOptions",
            DocumentActions.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false,
            "If options to edit the metadata of a document should be available" );

    private static final AttrCfgBool allowUpdateMetadataCfg = new AttrCfgBool( "allowUpdateMetadata",
            DocumentActions.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false,
            "If it should be allowed to update the metadata of a document" );

    private static final AttrCfgBool allowRestrictedUpdateMetadataCfg = new AttrCfgBool(
            "allowRestrictedUpdateMetadata", DocumentActions.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false,
            "If it should be allowed to restricted update the metadata of a document" );

    private static final AttrCfgBool allowUpdateStatusCfg = new AttrCfgBool( "allowUpdateStatus",
            DocumentActions.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false,
            "If it should be allowed to update the status of a document" );

    private static final AttrCfgBool allowDeleteMetadataCfg = new AttrCfgBool( "allowDeleteMetadata",
            DocumentActions.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false,
            "If it should be allowed to delete the metadata of a document" );

    private static final AttrCfgBool allowDeleteDocumentCfg = new AttrCfgBool( "allowDeleteDocument",
            DocumentActions.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false,
            "If it should be allowed to delete the document" );

    private static final AttrCfgBool allowConsentEditCfg = new AttrCfgBool( "allowConsentEdit", DocumentActions.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "If it should be allowed to edit consent" );

    /**
     * Until afterInitCS runs, these initial values are what the getters return. Keep them in step
     * with the descriptors' boolean argument; for example, allowDownload starts true, as
     * allowDownloadCfg passes true.
     */
    protected boolean allowDetailDisplay = true;
    protected boolean allowDownload = true;
    protected boolean allowAttest = false;
    protected boolean allowMetadataOptions = false;
    protected boolean allowUpdateMetadata = false;
    protected boolean allowRestrictedUpdateMetadata = false;
    protected boolean allowUpdateStatus = false;
    protected boolean allowDeleteMetadata = false;
    protected boolean allowDeleteDocument = false;
    protected boolean allowConsentEdit = false;

    @Override
    @GwtIncompatible
    public void afterInitCS()
            throws CodeSystemException {
        // The base class step runs first, before any of the flags below are read.
        super.afterInitCS();

        // Each value is cast to Boolean and unboxed into a primitive field, so a null result
        // throws NullPointerException and a value of another type throws ClassCastException. After
        // such a failure, the fields assigned later keep their previous values.
        allowDetailDisplay = (Boolean) allowDetailDisplayCfg.value( this );
        allowDownload = (Boolean) allowDownloadCfg.value( this );
        allowAttest = (Boolean) allowAttestCfg.value( this );
        allowMetadataOptions = (Boolean) allowMetadataOptionsCfg.value( this );
        allowUpdateMetadata = (Boolean) allowUpdateMetadataCfg.value( this );
        allowRestrictedUpdateMetadata = (Boolean) allowRestrictedUpdateMetadataCfg.value( this );
        allowUpdateStatus = (Boolean) allowUpdateStatusCfg.value( this );
        allowDeleteMetadata = (Boolean) allowDeleteMetadataCfg.value( this );
        allowDeleteDocument = (Boolean) allowDeleteDocumentCfg.value( this );
        allowConsentEdit = (Boolean) allowConsentEditCfg.value( this );
    }

    /**
     * @return the allowDetailDisplay
     */
    public boolean isAllowDetailDisplay() {
        // Returns the copy made in afterInitCS, or the initial value if afterInitCS never ran on
        // this object.
        return allowDetailDisplay;
    }

    /**
     * @return the allowDownload
     */
    public boolean isAllowDownload() {
        return allowDownload;
    }

    /**
     * @return the allowAttest
     */
    public boolean isAllowAttest() { return allowAttest; }

    /**
     * @return the allowMetadataOptions
     */
    public boolean isAllowMetadataOptions() {
        return allowMetadataOptions;
    }

    /**
     * @return the allowUpdateMetadata
     */
    public boolean isAllowUpdateMetadata() {
        return allowUpdateMetadata;
    }

    /**
     * @return the allowRestrictedUpdateMetadata
     */
    public boolean isAllowRestrictedUpdateMetadata() {
        return allowRestrictedUpdateMetadata;
    }

    /**
     * @return the allowUpdateStatus
     */
    public boolean isAllowUpdateStatus() {
        return allowUpdateStatus;
    }

    /**
     * @return the allowDeleteMetadata
     */
    public boolean isAllowDeleteMetadata() {
        return allowDeleteMetadata;
    }

    /**
     * @return the allowDeleteDocument
     */
    public boolean isAllowDeleteDocument() {
        return allowDeleteDocument;
    }

    /**
     * @return the allowConsentEdit
     */
    public boolean isAllowConsentEdit() { return allowConsentEdit; }

    public DocumentActionsMove getDocumentActionsMove()
            throws CodeSystemException {
        // Resolves, on each call, the child config selected by the name DocumentActionsMove and
        // casts it to that class.
        return (DocumentActionsMove) new COBCfg( new COBIteratorFilterIndexed("DocumentActionsMove")
                , DocumentActions.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentActionsMove.class, null , false, "")
                .value( this );
    }

    public String getLifecycleTarget() {
        try {
            // String setting with no cached field; it is looked up again on every call.
            return (String) new AttrCfgStr( "lifecycleTarget", DocumentActions.class
                    , COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false , "Which source interface should be used")
                    .value( this );
        } catch (CodeSystemException e) {
            // A CodeSystemException is only printed, not rethrown, and control then falls through
            // to the null return below.
            e.printStackTrace();
        }

        // Callers must handle null, because a failed lookup ends here.
        return null;
    }

    /**
     * Unlike the ten cached flags, this flag is resolved on each call. The unboxing return throws
     * NullPointerException on a null value, and callers must handle the broad throws Exception
     * clause.
     */
    public boolean isAllowLifecycle() throws Exception{
        return (Boolean) new AttrCfgBool( "allowLifecycle", DocumentActions.class
                , COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false , "If it should be allowed to lifecyle a document")
                .value( this );
    }

    public boolean isAllowAddendum() throws Exception{
        return (Boolean) new AttrCfgBool( "allowAddendum", DocumentActions.class
                , COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false , "If it should be allowed to append a document")
                .value( this );
    }

    /**
     * Same per-call pattern; replacement and addendum are separate settings, so enabling one does
     * not enable the other.
     */
    public boolean isAllowReplacement() throws Exception{
        return (Boolean) new AttrCfgBool( "allowReplacement", DocumentActions.class
                , COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false , "If it should be allowed to replace a document")
                .value( this );
    }

    public boolean isAllowTransform() throws Exception{
        return (Boolean) new AttrCfgBool( "allowTransform", DocumentActions.class
                , COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false , "If it should be allowed to transform a document")
                .value( this );
    }

    /**
     * allowTransformReplace is its own setting and is not derived from allowTransform or
     * allowReplacement.
     */
    public boolean isAllowTransformReplace() throws Exception{
        return (Boolean) new AttrCfgBool( "allowTransformReplace", DocumentActions.class
                , COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false , "If it should be allowed to replace-transform a document")
                .value( this );
    }

    /**
     * Same per-call pattern, but with an empty description string, as the Dicom flags below also
     * have.
     */
    public boolean isAllowConsultation() throws Exception{
        return (Boolean) new AttrCfgBool( "allowConsultation", DocumentActions.class
                , COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false , "")
                .value( this );
    }

    /**
     * The All variant is a separate setting, read independently of allowConsultation.
     */
    public boolean isAllowConsultationAll() throws Exception{
        return (Boolean) new AttrCfgBool( "allowConsultationAll", DocumentActions.class
                , COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false , "")
                .value( this );
    }

    public boolean isAllowDicomMove() throws Exception{
        return (Boolean) new AttrCfgBool( "allowDicomMove", DocumentActions.class
                , COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false , "")
                .value( this );
    }

    /**
     * Like allowConsultationAll, the All variant here is read independently of allowDicomMove.
     */
    public boolean isAllowDicomMoveAll() throws Exception{
        return (Boolean) new AttrCfgBool( "allowDicomMoveAll", DocumentActions.class
                , COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false , "")
                .value( this );
    }

    /**
     * The last per-call flag; like the others, it is cast and unboxed, so a null value throws
     * NullPointerException.
     */
    public boolean isAllowDicomMoveElga() throws Exception{
        return (Boolean) new AttrCfgBool( "allowDicomMoveElga", DocumentActions.class
                , COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false , "")
                .value( this );
    }
}
