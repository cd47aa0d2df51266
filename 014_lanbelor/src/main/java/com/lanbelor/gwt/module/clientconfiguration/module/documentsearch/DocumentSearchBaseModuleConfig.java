/*
 * Holds the client-side settings of a document search module and reads each one from a code-system
 * configuration object. Loading the class registers it under "ModuleDocumentSearchBase" and
 * initialises the configuration classes it can hold as children. Two settings, the shared config
 * value and the document actions, are read once in afterInitCS and then kept in fields. Every
 * other getter builds a new descriptor on each call, naming an indexed child or an attribute plus
 * a default argument, and asks it for the value against this instance. getBppcSubmit instead
 * filters the child objects directly and requires exactly one match by name.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterAttribute;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.BppcSubmit;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitDestinations;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchResultTable;

import java.util.List;

/**
 * Abstract, so only subclasses are instantiated; they inherit the registration and all getters,
 * and every lookup resolves against the concrete instance passed as this.
 */
public abstract class DocumentSearchBaseModuleConfig extends SpiritGwtApplicationModuleConfig {

    /**
     * Fixed serialization identifier; changing it makes instances serialized under the current
     * value unreadable.
     */
    private static final long serialVersionUID = -8250541543640865166L;

    /** Calling this loads the class, which runs the registration below */
    public static void init() {}

    // registers the class definition and the related configuration classes
    static {
        // Static initialisers run in text order, so this whole block, including this registration
        // and every init call below, finishes before the static descriptors further down are
        // built.
        COBClassModel.instance().addClassDef("ModuleDocumentSearchBase",
                DocumentSearchBaseModuleConfig.class,
                "The client-side configuration of the SpiritGwtApplicationModule");
        // Each init is an empty static method, but calling it forces its class to load and run its
        // static initialiser, as the comment on init above describes; without the call, that class
        // would only initialise when first used somewhere else.
        DocumentViewerModuleConfig.init();
        // childs
        DocumentSearchDestinations.init();
        // DocumentSubmitDestinations is read back by getDocumentReSubmitDestinations, not by a
        // getter named after it.
        DocumentSubmitDestinations.init();
        DocumentSearchDisplayFilter.init();
        // Each of these child classes has a matching getter below that looks it up by an index
        // name equal to its simple class name.
        DocumentSearchResultTable.init();
        DocumentSearchResultFlag.init();
        DocumentSearchResultFilter.init();
        DocumentSearchResultAPPCFilter.init();
        DocumentSearchResultSorting.init();
        DocumentSearchResultGroup.init();
        DocumentActions.init();
        // BppcSubmit children are found by class and name filters in getBppcSubmit, not by an
        // indexed name like the others.
        BppcSubmit.init();
        TeleconsultationSubmit.init();
        // PatientSearchResultTable is used through getPatientSearchDataTableConfiguration.
        PatientSearchResultTable.init();
    }

    
    /** Cfg */
    private static final COBCfg<DocumentActions> documentActionsCfg = new COBCfg<>(
            new COBIteratorFilterIndexed("DocumentActions"),
            DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
            DocumentActions.class, new DocumentActions(), false,
            "The allowed actions (etc. update metadata), which the user can perform"
    );
    /**
     * Static, so one descriptor serves all instances; only afterInitCS reads it.
     * documentActionsCfg above passes one DocumentActions object, created once at class load after
     * DocumentActions.init() has already run, as its default argument.
     */
    private static final AttrCfgStr sharedConfigValueCfg = new AttrCfgStr("sharedConfigValue",
            DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
            "DefaultSharedConfigValue", false, "DefaultSharedConfigValue"
    );
    
    /** Fields */
    protected String sharedConfigValue = null;
    /**
     * Both fields stay null until afterInitCS fills them, so reading them earlier through the
     * getters returns null.
     */
    protected DocumentActions documentActions = null;
    
    /** Methods */
    @GwtIncompatible
    @Override
    public void afterInitCS() throws CodeSystemException {
        // GwtIncompatible keeps this method out of GWT-translated code. The base initialisation
        // runs first, so inherited setup is done before this class reads its own two settings.
        super.afterInitCS();
        // value returns a general type and is cast here; a value of another type would throw
        // ClassCastException.
        this.sharedConfigValue = (String) sharedConfigValueCfg.value(this);
        this.documentActions = (DocumentActions) documentActionsCfg.value(this);
    }
    
    /**
     * Returns the cached field, not a fresh lookup: after afterInitCS, the descriptor is never
     * consulted again, and the setter below can replace the value.
     */
    public String getSharedConfigValue() {
        return sharedConfigValue;
    }

    public void setSharedConfigValue(String sharedConfigValue) {
        this.sharedConfigValue = sharedConfigValue;
    }
    
    /**
     * Builds a new descriptor on every call, so each call repeats the lookup; the default argument
     * is null, unlike documentActionsCfg, which supplies an object.
     */
    public DocumentSearchDestinations getDocumentSearchDestinations() throws CodeSystemException {
        return (DocumentSearchDestinations) new COBCfg<DocumentSearchDestinations>(
                new COBIteratorFilterIndexed("DocumentSearchDestinations"),
                        DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                        DocumentSearchDestinations.class, null, false, ""
                ).value(this);
    }
    
    /**
     * Differs from the sibling child getters only in passing true rather than false as the sixth
     * constructor argument.
     */
    public DocumentSearchResultTable getDocumentSearchResultTable() throws CodeSystemException {
        return (DocumentSearchResultTable) new COBCfg<DocumentSearchResultTable>(
                new COBIteratorFilterIndexed("DocumentSearchResultTable"),
                        DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                        DocumentSearchResultTable.class, null, true, ""
                ).value(this);
    }
    
    public DocumentSearchResultFlag getDocumentSearchResultFlag() throws CodeSystemException {
        return (DocumentSearchResultFlag) new COBCfg<DocumentSearchResultFlag>(
                new COBIteratorFilterIndexed("DocumentSearchResultFlag"),
                        DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                        DocumentSearchResultFlag.class, null, false, ""
                ).value(this);
    }
    
    public DocumentSearchDisplayFilter getDocumentSearchDisplayFilter() throws CodeSystemException {
        return (DocumentSearchDisplayFilter) new COBCfg<DocumentSearchDisplayFilter>(
                new COBIteratorFilterIndexed("DocumentSearchDisplayFilter"),
                        DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                        DocumentSearchDisplayFilter.class, null, false, ""
                ).value(this);
    }

    public DocumentSearchResultFilter getDocumentSearchResultFilter() throws CodeSystemException {
        return (DocumentSearchResultFilter) new COBCfg<DocumentSearchResultFilter>(
                new COBIteratorFilterIndexed("DocumentSearchResultFilter"),
                        DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                        DocumentSearchResultFilter.class, null, false, ""
                ).value(this);
    }
    
    public DocumentSearchResultAPPCFilter getDocumentSearchResultAPPCFilter() throws CodeSystemException {
        return (DocumentSearchResultAPPCFilter) new COBCfg<DocumentSearchResultAPPCFilter>(
                new COBIteratorFilterIndexed("DocumentSearchResultAPPCFilter"),
                        DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                        DocumentSearchResultAPPCFilter.class, null, false, ""
                ).value(this);
    }
    
    public DocumentSearchResultSorting getDocumentSearchResultSorting() throws CodeSystemException {
        return (DocumentSearchResultSorting) new COBCfg<DocumentSearchResultSorting>(
                new COBIteratorFilterIndexed("DocumentSearchResultSorting"),
                        DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                        DocumentSearchResultSorting.class, null, false, ""
                ).value(this);
    }

    /**
     * The child getters all share the owner class and the COB_ONLY resolver; a change to those
     * arguments has to be repeated in each one.
     */
    public DocumentSearchResultGroup getDocumentSearchResultGroup() throws CodeSystemException {
        return (DocumentSearchResultGroup) new COBCfg<DocumentSearchResultGroup>(
                new COBIteratorFilterIndexed("DocumentSearchResultGroup"),
                        DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                        DocumentSearchResultGroup.class, null, false, ""
                ).value(this);
    }
    
    /**
     * The Boolean getters each build a new AttrCfgBool per call. The default argument is true only
     * here and in isSearchApproved, isSearchApprovedSelected, isSearchDeprecated,
     * isSearchDeprecatedSelected and isExternViewNewTab; all the others pass false.
     */
    public Boolean isSearchActive() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isSearchActive",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                true, false, "").value(this);
    }

    public Boolean isSearchAutomatic() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isSearchAutomatic",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                false, false, "").value(this);
    }

    public Boolean isSearchClosed() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isSearchClosed",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                false, false, "").value(this);
    }

    public Boolean isSearchDefaultAlways() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isSearchDefaultAlways",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                false, false, "").value(this);
    }
    
    /**
     * Default null; the text is returned as is, with no check of its format here.
     */
    public String getSearchDefaultDateRange() throws CodeSystemException {
        return (String) new AttrCfgStr("searchDefaultDateRange",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                null, false, "").value(this);
    }
    
    public String getSearchDefaultTypeCode() throws CodeSystemException {
        return (String) new AttrCfgStr("searchDefaultTypeCode",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                null, false, "").value(this);
    }
    
    public Boolean isFindDocument() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isFindDocument",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                false, false, "").value(this);
    }
    
    public Boolean isPaging() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isPaging",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                false, false, "").value(this);
    }
    
    public Boolean isViewerFullscreen() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isViewerFullscreen",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                false, false, "").value(this);
    }
    
    public Boolean isIntegratedDicomView() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isIntegratedDicomView",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                false, false, "").value(this);
    }
    
    public Boolean isEBMPView() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isEBMPView",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                false, false, "").value(this);
    }
    
    public String getPharm1() throws CodeSystemException {
        return (String) new AttrCfgStr("pharm1",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                null, false, "").value(this);
    }
    
    /**
     * The attribute is read as text and parsed: the default "-1" gives -1L, "1048576" gives
     * 1048576L, and text such as "10MB" makes Long.valueOf throw an unchecked
     * NumberFormatException rather than a CodeSystemException.
     */
    public Long getDocumentSizeLimit() throws CodeSystemException {
        return Long.valueOf((String) new AttrCfgStr("documentSizeLimit",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                "-1", false, "").value(this));
    }
    
    public Boolean isSearchApproved() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isSearchApproved",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                true, false, "").value(this);
    }
    
    public Boolean isSearchApprovedSelected() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isSearchApprovedSelected",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                true, false, "").value(this);
    }
    
    public Boolean isSearchDeprecated() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isSearchDeprecated",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                true, false, "").value(this);
    }
    
    public Boolean isSearchDeprecatedSelected() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isSearchDeprecatedSelected",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                true, false, "").value(this);
    }
    
    /**
     * Default false, like the other isSearchDeprecated flags below, while the isSearchDeprecated
     * and isSearchDeprecatedSelected flags above default to true.
     */
    public Boolean isSearchDeprecatedTypeCodeRequired() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isSearchDeprecatedTypeCodeRequired",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                false, false, "").value(this);
    }
    
    public Boolean isSearchDeprecatedDateRangeRequired() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isSearchDeprecatedDateRangeRequired",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                false, false, "").value(this);
    }
    
    public Boolean isSearchDeprecatedSourcePatientId() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isSearchDeprecatedSourcePatientId",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                false, false, "").value(this);
    }
    
    public Boolean isDisplayDeprecated() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isDisplayDeprecated",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                false, false, "").value(this);
    }
    
    public Boolean isLIFO() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isLIFO",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                false, false, "Last in first out").value(this);
    }
    
    public Boolean isExportActive() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isExportActive",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                false, false, "").value(this);
    }
    
    /**
     * Looks up the child indexed as "DocumentSubmitDestinations", the same key and class the
     * submit module registers; there is no separate re-submit key.
     */
    public DocumentSubmitDestinations getDocumentReSubmitDestinations() throws CodeSystemException {
        return (DocumentSubmitDestinations) new COBCfg<DocumentSubmitDestinations>(
                new COBIteratorFilterIndexed("DocumentSubmitDestinations"),
                        DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                        DocumentSubmitDestinations.class, null, false, ""
                ).value(this);
    }
    
    /**
     * Integer attribute with a null default argument; a caller that unboxes the result without
     * checking for null risks a NullPointerException.
     */
    public Integer getPatientIDLimitWarning() throws CodeSystemException {
        return (Integer) new AttrCfgInt("patientIDLimitWarning",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                null, false, "").value(this);
    }
    
    /**
     * Read independently of the warning limit above; nothing here checks that the stop limit is
     * above the warning limit.
     */
    public Integer getPatientIDLimitStop() throws CodeSystemException {
        return (Integer) new AttrCfgInt("patientIDLimitStop",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                null, false, "").value(this);
    }
    
    public String getCdaDisplayType() throws CodeSystemException {
        return (String) new AttrCfgStr("cdaDisplayType", 
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                null, false, "").value(this);
    }
    
    public String getCdaPrintType() throws CodeSystemException {
        return (String) new AttrCfgStr("cdaPrintType", 
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                null, false, "").value(this);
    }
    
    public String getTreatmentType() throws CodeSystemException {
        return (String) new AttrCfgStr("treatmentType", 
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                null, false, "").value(this);
    }
    
    /**
     * Returns a primitive long, so the parsed Long is unboxed; the default "-1" yields -1.
     * Non-numeric text throws NumberFormatException, as in getDocumentSizeLimit.
     */
    public long getTreatmentValidityInMillis() throws CodeSystemException {
        return Long.valueOf((String) new AttrCfgStr("treatmentValidityInMillis", 
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                "-1", false, "").value(this));
    }
    
    /**
     * Unlike most String getters, which default to null, this one and the next pass a fixed
     * identifier string as the default argument.
     */
    public String getHpdOrganizationIdentifierSystem() throws CodeSystemException {
        return (String) new AttrCfgStr("hpdOrganizationIdentifierSystem",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                "urn:noe:lkh:organization:id", false, "").value(this);
    }
    
    public String getHpdPractitionerRoleApplicationIdentifierSystem() throws CodeSystemException {
        return (String) new AttrCfgStr("hpdPractitionerRoleApplicationIdentifierSystem",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                "urn:spirit:application:id", false, "").value(this);
    }
    
    /**
     * Default false; looked up again on every call, like every other flag.
     */
    public Boolean isShareSelectionActive() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isShareSelectionActive",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                false, false, "").value(this);
    }
    
    public String getKBSContext() throws CodeSystemException {
        return (String) new AttrCfgStr("kbsContext",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                null, false, "").value(this);
    }
    
    public Boolean isExternViewNewTab() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isExternViewNewTab",
                DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                true, false, "").value(this);
    }
    
    /**
     * Unlike the other getters, performs no lookup: it returns the field set in afterInitCS, which
     * is null before that runs.
     */
    public DocumentActions getDocumentActions() {
        return documentActions;
    }
    
    /**
     * Filters the list returned by getChilds with two filters that must both be passed to the
     * iterator: class BppcSubmit, and attribute "name" equal to the argument.
     */
    public BppcSubmit getBppcSubmit(String name) throws Exception {
        List<BppcSubmit> bppcs = new IteratorCOBImpl(
                this.getChilds(), new COBIteratorFilter[] {
                        new COBIteratorFilterClass(BppcSubmit.class),
                        new COBIteratorFilterAttribute("name", name, false)
                }
        ).getList();
        // A null list and an empty list both mean no match. For example, name "x" with no
        // BppcSubmit child named "x" throws here with a plain checked Exception.
        if(bppcs == null || bppcs.size() == 0)
            throw new Exception("Found no configured BPPC with name: " + name);
        // Duplicates are rejected rather than resolved: two BppcSubmit children named "x" give a
        // list of size 2 and throw here.
        if(bppcs.size() > 1)
            throw new Exception ("Missconfiguration: found multiple BPPC with the same name: " + name);
        // Reached only when the list holds exactly one element.
        return bppcs.get(0);
    }
    
    /**
     * Declares throws Exception, broader than the CodeSystemException of most getters, so callers
     * have to handle Exception.
     */
    public TeleconsultationSubmit getTeleconsultationSubmit() throws Exception {
        return (TeleconsultationSubmit) new COBCfg<TeleconsultationSubmit>(
                new COBIteratorFilterIndexed("TeleconsultationSubmit"),
                        DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                        TeleconsultationSubmit.class, null, false, ""
                ).value(this);
    }
    
    /**
     * Looks up the PatientSearchResultTable child, a type owned by the patient search module,
     * which the static block initialises; the default argument is null, as for the other child
     * getters.
     */
    public PatientSearchResultTable getPatientSearchDataTableConfiguration() throws Exception {
        return (PatientSearchResultTable) new COBCfg<PatientSearchResultTable>(
                new COBIteratorFilterIndexed("PatientSearchResultTable"),
                        DocumentSearchBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY,
                        PatientSearchResultTable.class, null, false, ""
                ).value(this);
    }
}
