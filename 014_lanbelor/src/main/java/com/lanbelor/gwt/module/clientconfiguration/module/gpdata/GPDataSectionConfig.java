/*
 * Holds one GP data section's settings, its name, url and hasSearchParameters flag, which
 * afterInitCS reads from configuration. GPDataModuleConfig calls init() from its static block and
 * collects these objects into its sections list through an iterator filtered on this class.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.gpdata;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * Describes a section of the GPData module.
 */
public class GPDataSectionConfig extends CI {

    private static final long serialVersionUID = 8661395871185850773L;

    static {
        // Uses the fixed name "GPDataSection" rather than a ModuleResource name, unlike the module
        // config classes.
        COBClassModel.instance().addClassDef("GPDataSection", GPDataSectionConfig.class, "GPDataSectionConfig");
    }

    public static void init() {}

    @GwtIncompatible
    private static final AttrCfgStr  COB_CFG_NAME                = new AttrCfgStr("name", GPDataSectionConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null,
                                                                                  false, "The name the section.");

    /**
     * Its boolean slot is true, while name and hasSearchParameters pass false.
     */
    @GwtIncompatible
    private static final AttrCfgStr  COB_CFG_URL                 = new AttrCfgStr("url", GPDataSectionConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true,
                                                                                  "The url of the section");

    @GwtIncompatible
    private static final AttrCfgBool COB_CFG_HAS_SEARCH_PARAMETERS = new AttrCfgBool("hasSearchParameters", GPDataSectionConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false,
                                                                                     "Indicates if this section has search parameters.");

    protected String                 name;

    protected String                 url;

    protected boolean                hasSearchParameters;

    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException {
        // Inherited setup runs first, and then the three values are read into fields; until this
        // runs, the getters return null for name and url and false for hasSearchParameters.
        super.afterInitCS();

        name = COB_CFG_NAME.value(this);
        url = COB_CFG_URL.value(this);
        hasSearchParameters = COB_CFG_HAS_SEARCH_PARAMETERS.value(this);
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHasSearchParameters() {
        return hasSearchParameters;
    }

}
