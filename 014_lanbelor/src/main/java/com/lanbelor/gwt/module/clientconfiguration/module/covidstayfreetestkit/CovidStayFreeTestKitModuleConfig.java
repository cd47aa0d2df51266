package com.lanbelor.gwt.module.clientconfiguration.module.covidstayfreetestkit;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

/**
 * Client-side configuration of the test kit module. It declares no settings beyond the base class.
 */
public class CovidStayFreeTestKitModuleConfig extends SpiritGwtApplicationModuleConfig
{

    // -----------------------------------------------------------------------------------------------------------------
    // Variables
    // -----------------------------------------------------------------------------------------------------------------

    private static final long serialVersionUID = 3074242719188962662L;

    static
    {
        // Runs once per class loader, when the class is first initialized. Calling init() is
        // enough to trigger this registration under the module resource name.
        COBClassModel.instance().addClassDef ( ModuleResource.MODULE_COVID_STAY_FREE_TEST_KIT.getName(),
            CovidStayFreeTestKitModuleConfig.class,
            "The client-side configuration of the CovidStayFreeTestKitModuleConfig" );
    }


    // -----------------------------------------------------------------------------------------------------------------
    // Constructor & Co.
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Creates a new instance of this class.
     */
    public CovidStayFreeTestKitModuleConfig()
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
