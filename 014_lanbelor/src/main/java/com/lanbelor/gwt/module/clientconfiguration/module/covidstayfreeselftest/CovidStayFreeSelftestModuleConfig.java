package com.lanbelor.gwt.module.clientconfiguration.module.covidstayfreeselftest;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

/**
 * Client-side configuration of the self-test module. It declares no settings beyond the base
 * class.
 */
public class CovidStayFreeSelftestModuleConfig extends SpiritGwtApplicationModuleConfig
{

    // -----------------------------------------------------------------------------------------------------------------
    // Variables
    // -----------------------------------------------------------------------------------------------------------------

    private static final long serialVersionUID = 7131120749580618179L;

    static
    {
        // Runs once per class loader, when the class is first initialized. init() exists only to
        // trigger this registration under the module resource name.
        COBClassModel.instance().addClassDef ( ModuleResource.MODULE_COVID_STAY_FREE_SELFTEST.getName(),
            CovidStayFreeSelftestModuleConfig.class,
            "The client-side configuration of the CovidStayFreeSelftestModuleConfig" );
    }


    // -----------------------------------------------------------------------------------------------------------------
    // Constructor & Co.
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Creates a new instance of this class.
     */
    public CovidStayFreeSelftestModuleConfig()
    {
        super();
    }

    /**
     * Forces loading of this class so that its static class definition is registered.
     */
    public static void init() {}

    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException
    {
        // Excluded from GWT client code by GwtIncompatible. It only delegates to the base
        // initialization.
        super.afterInitCS();
    }
}
