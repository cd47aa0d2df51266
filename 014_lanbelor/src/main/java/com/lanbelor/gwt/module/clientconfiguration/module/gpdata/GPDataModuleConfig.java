/*
 * Reads the GP data module's settings on the JVM side and keeps them in plain fields for GWT
 * client code. Each setting is described by a static AttrCfgStr, AttrCfgBool or CobCfgIterator
 * field. afterInitCS calls value(this) on each descriptor and assigns the result to a protected
 * field, which a getter returns. The descriptors and afterInitCS carry @GwtIncompatible, so the
 * GWT compiler drops them and the client build keeps only the fields and getters. The per-module
 * subclasses in this package inherit all of this unchanged.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.gpdata;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CobCfgIterator;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Client configuration of the {@link ModuleResource#MODULE_GPDATA} module.
 */
public class GPDataModuleConfig extends SpiritGwtApplicationModuleConfig {

    private static final long serialVersionUID = -7782685746536174960L;

    static {
        // Static initializers run in source order, so this block, including the section class
        // setup, runs before any of the descriptor fields below is constructed.
        COBClassModel.instance().addClassDef(ModuleResource.MODULE_GPDATA.getName(), GPDataModuleConfig.class,
                                             "The client-side configuration of the GPDataModule");
        // A class literal does not trigger initialization, so naming GPDataSectionConfig.class in
        // COB_CFG_SECTIONS alone would not run its static addClassDef; this call does.
        GPDataSectionConfig.init();
    }

    /**
     * Calling it forces class initialization and so runs the static block above; the body has
     * nothing else to do.
     */
    public static void init() {}

    /**
     * The scalar descriptors share one argument order: attribute name, owning class, resolver, a
     * value slot (null here), a boolean that is true only for nhsDomainID and odsDomainID in this
     * class, and a description.
     */
    @GwtIncompatible
    private static final AttrCfgStr          COB_CFG_NHS_DOMAIN_ID                   = new AttrCfgStr("nhsDomainID", GPDataModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null,
                                                                                                        true, "The NHS domain id to use.");

    @GwtIncompatible
    private static final AttrCfgStr          COB_CFG_ODS_DOMAIN_ID                   = new AttrCfgStr("odsDomainID", GPDataModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null,
                                                                                                        true, "The ODS domain id to use.");

    @GwtIncompatible
    private static final AttrCfgStr          COB_CFG_GPDATA_URL                      = new AttrCfgStr("gpDataURL", GPDataModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null,
                                                                                                        false, "The URL of the GP data viewer that the single-frame view loads.");

    /**
     * Unlike the scalar descriptors, this one is built from a COBIteratorFilterClass on
     * GPDataSectionConfig and has no name string; afterInitCS turns its value into a list with
     * getList().
     */
    @GwtIncompatible
    private static final CobCfgIterator<GPDataSectionConfig> COB_CFG_SECTIONS                = new CobCfgIterator<GPDataSectionConfig>(
                                                                                                            new COBIteratorFilterClass(
                                                                                                                                       GPDataSectionConfig.class),
                                                                                                            GPDataModuleConfig.class,
                                                                                                            GPDataSectionConfig.class,
                                                                                                            false,
                                                                                                            "The sections to use.");

    @GwtIncompatible
    private static final AttrCfgStr          COB_CFG_DEFAULT_SECTION                 = new AttrCfgStr("defaultSection", GPDataModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null,
                                                                                                        false,
                                                                                                        "The key of the section, which should be selected by default.");

    /**
     * The value slot holds "initial" where the other string descriptors pass null, and "initial"
     * is one of the two behaviours the description lists; the text read is stored without being
     * checked against "initial" or "always".
     */
    @GwtIncompatible
    private static final AttrCfgStr          COB_CFG_DEFAULT_SECTION_BEHAVIOR        = new AttrCfgStr("defaultSectionBehavior",
                                                                                                        GPDataModuleConfig.class,
                                                                                                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                                                                                                        "initial",
                                                                                                        false,
                                                                                                        "Only has an effect, if the config attribute 'defaultSection' is set to an available section."
                                                                                                                + " The behavior of the default section selection: "
                                                                                                                + "initial - Selects the default section only on the initial module activation ; "
                                                                                                                + "always - Selects the default section on every module activation.");

    @GwtIncompatible
    private static final AttrCfgBool         COB_CFG_IS_SEARCH_ON_SELECTION          = new AttrCfgBool("isSearchOnSelection", GPDataModuleConfig.class,
                                                                                                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false,
                                                                                                        "Indicates if a search should automatically be performed when a section has been selected.");

    /**
     * Its first boolean slot is true, whereas isSearchOnSelection has false. Its description ties
     * it to isSearchOnSelection, but this class stores the two flags separately, and each is
     * returned through its own getter.
     */
    @GwtIncompatible
    private static final AttrCfgBool         COB_CFG_IS_RESET_SEARCH_RESULT_ON_SELECTION = new AttrCfgBool("isResetSearchResultOnSelection",
                                                                                                             GPDataModuleConfig.class,
                                                                                                             COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true,
                                                                                                             false,
                                                                                                             "Only has an effect, if the config attribute 'isSearchOnSelection' is set to 'false'. "
                                                                                                                     + "Indicates if the search result should reset when a section has been selected.");

    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException {
        // The inherited setup runs before any attribute of this class is read; each subclass
        // override in this package calls super, so the reading below runs for those modules too.
        super.afterInitCS();

        nhsDomainId = COB_CFG_NHS_DOMAIN_ID.value(this);
        odsDomainID = COB_CFG_ODS_DOMAIN_ID.value(this);
        gpDataURL = COB_CFG_GPDATA_URL.value(this);
        // The whole list is replaced by the iterator's list, so the empty ArrayList set on the
        // field is what callers see only if afterInitCS has not run.
        sections = COB_CFG_SECTIONS.value(this).getList();
        defaultSection = COB_CFG_DEFAULT_SECTION.value(this);
        defaultSectionBehaviour = COB_CFG_DEFAULT_SECTION_BEHAVIOR.value(this);
        isSearchOnSelection = COB_CFG_IS_SEARCH_ON_SELECTION.value(this);
        isResetSearchResultOnSelection = COB_CFG_IS_RESET_SEARCH_RESULT_ON_SELECTION.value(this);
    }

    /**
     * Before afterInitCS runs, getSections returns this empty list rather than null, while the
     * String fields below stay null and the booleans stay false.
     */
    protected List<GPDataSectionConfig> sections                          = new ArrayList<GPDataSectionConfig>();

    protected String                    nhsDomainId;

    protected String                    odsDomainID;

    protected String                    gpDataURL;

    protected String                    defaultSection;

    protected String                    defaultSectionBehaviour;

    protected boolean                   isSearchOnSelection;

    protected boolean                   isResetSearchResultOnSelection;

    public String getNhsDomainID() {
        return nhsDomainId;
    }

    public String getOdsDomainID() {
        return odsDomainID;
    }

    public String getGPDataURL() {
        return gpDataURL;
    }

    /**
     * Returns the field's own list, not a copy, so changes a caller makes to it affect this
     * configuration.
     */
    public List<GPDataSectionConfig> getSections() {
        return sections;
    }

    /**
     * Holds the section key from defaultSection; nothing here checks that any entry in sections
     * has that key.
     */
    public String getDefaultSection() {
        return defaultSection;
    }

    public String getDefaultSectionBehaviour() {
        return defaultSectionBehaviour;
    }

    public boolean isSearchOnSelection() {
        return isSearchOnSelection;
    }

    public boolean isResetSearchResultOnSelection() {
        return isResetSearchResultOnSelection;
    }

}
