/*
 * Registers a configuration class for the admin-centre licensing UI with COBClassModel, using the
 * SpiritAdminCentreLicensingUiCfg name.
 */
package com.lanbelor.gwt.module.clientconfiguration.application.admincentre;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.gwt.module.clientconfiguration.application.SpiritGwtApplicationConfigNames;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;

public class SpiritAdminCentreLicensingConfig extends SpiritGwtApplicationConfig
{
    private static final long serialVersionUID = 7025843697014689628L;

    public SpiritAdminCentreLicensingConfig()
    {
    }

    /**
     * The body is empty; calling it only forces the class to load, so that the static block below
     * runs.
     */
    public static void init()
    {
        // load class definition
    }

    /**
     * Runs once at class load and registers this class under the enum constant's name().
     */
    static
    {
        COBClassModel.instance().addClassDef( SpiritGwtApplicationConfigNames.SpiritAdminCentreLicensingUiCfg.name(), SpiritAdminCentreLicensingConfig.class, "The client-side configuration of the SpiritGwtApplication" );
    }
}
