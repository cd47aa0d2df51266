/*
 * Registers a class named "DataValidationInfo" in the shared class model and, once an instance is
 * initialized, copies two configured values, a name and a null-allowed flag, into plain fields
 * that the getters return. The registration sits in the static block, so it runs only when the
 * class is loaded; the empty init() exists so a caller can force that load. The getters return the
 * defaults until afterInitCS has run.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

public class DataValidationInfo extends CI {
    private static final long serialVersionUID = -3167598157304434661L;

    // Calling this loads the class and runs the static class registration
    public static void init() {
    }

    static {
        COBClassModel.instance().addClassDef("DataValidationInfo", DataValidationInfo.class, "Information for data validation");
    }

    /**
     * Configuration attribute read per instance in afterInitCS; GwtIncompatible keeps it out of
     * GWT client-side compilation.
     */
    @GwtIncompatible
    private static final AttrCfgStr nameCfg = new AttrCfgStr("name", DataValidationInfo.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "The name of the data");

    @GwtIncompatible
    private static final AttrCfgBool allowNullCfg = new AttrCfgBool("allowNull", DataValidationInfo.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false, "If the String is allowed to be null");

    protected String name = null;
    /**
     * Starts as true and keeps that value until afterInitCS replaces it with the configured one.
     */
    protected boolean allowNull = true;



    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
        name = (String) nameCfg.value(this);
        // The result is cast to Boolean and unboxed into a primitive, so a null value here would
        // throw a NullPointerException.
        allowNull = (Boolean) allowNullCfg.value(this);
    }

    public String getName() {
        return name;
    }

    public boolean isAllowNull() {
        return allowNull;
    }

}
