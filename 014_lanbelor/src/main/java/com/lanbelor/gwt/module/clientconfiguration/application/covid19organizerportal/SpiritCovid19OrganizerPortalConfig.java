package com.lanbelor.gwt.module.clientconfiguration.application.covid19organizerportal;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.module.clientconfiguration.application.SpiritGwtApplicationConfigNames;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;

/**
 * This class contains the client-side configuration of the SpiritGwtApplication.
 */
public class SpiritCovid19OrganizerPortalConfig extends SpiritGwtApplicationConfig
{
    // -----------------------------------------------------------------------------------------------------------------
    // Variables
    // -----------------------------------------------------------------------------------------------------------------

    private static final long serialVersionUID = -990896402695469480L;

    // -----------------------------------------------------------------------------------------------------------------
    // Constructor & Co.
    // -----------------------------------------------------------------------------------------------------------------

    static
    {
        // Runs once, when the class is first initialized, and registers it in the shared class
        // model under the enum constant's name. Renaming that constant changes the key under which
        // this class is found.
        COBClassModel.instance().addClassDef ( SpiritGwtApplicationConfigNames.SpiritCovid19OrganizerPortalUiCfg.name(),
            SpiritCovid19OrganizerPortalConfig.class,
            "The client-side configuration of the SpiritGwtApplication" );
    }

    /**
     * Creates a new instance of this class.
     */
    public SpiritCovid19OrganizerPortalConfig()
    {
        super();
    }

    /**
     * Forces loading of this class so that its static class definition is registered.
     */
    public static void init() {}

    // -----------------------------------------------------------------------------------------------------------------
    // Class Specific
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException
    {
        // Marked GwtIncompatible, so the GWT compiler leaves this out of client code. It only runs
        // the base initialization and adds nothing of its own.
        super.afterInitCS();
    }
}
