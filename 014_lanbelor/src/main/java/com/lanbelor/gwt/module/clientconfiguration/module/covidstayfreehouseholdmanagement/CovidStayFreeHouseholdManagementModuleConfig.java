package com.lanbelor.gwt.module.clientconfiguration.module.covidstayfreehouseholdmanagement;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

/**
 * Client-side configuration of the household management module. It is registered in the class
 * model under the module resource name and declares no settings beyond the base class.
 */
public class CovidStayFreeHouseholdManagementModuleConfig extends SpiritGwtApplicationModuleConfig
{

    // -----------------------------------------------------------------------------------------------------------------
    // Variables
    // -----------------------------------------------------------------------------------------------------------------

    private static final long serialVersionUID = -2888401327285432515L;

    static
    {
        COBClassModel.instance().addClassDef ( ModuleResource.MODULE_COVID_STAY_FREE_HOUSEHOLD_MANAGEMENT.getName(),
            CovidStayFreeHouseholdManagementModuleConfig.class,
            "The client-side configuration of the CovidStayFreeHouseholdManagementModuleConfig" );
    }


    // -----------------------------------------------------------------------------------------------------------------
    // Constructor & Co.
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Creates a new instance of this class.
     */
    public CovidStayFreeHouseholdManagementModuleConfig()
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
        // Excluded from GWT client code by GwtIncompatible. It only runs the base initialization
        // and adds nothing of its own.
        super.afterInitCS();
    }
}
