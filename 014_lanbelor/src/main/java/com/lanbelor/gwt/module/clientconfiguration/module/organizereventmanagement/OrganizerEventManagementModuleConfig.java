package com.lanbelor.gwt.module.clientconfiguration.module.organizereventmanagement;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

/**
 * Client-side configuration of the organizer event management module. It is registered under the
 * module resource name and declares no settings beyond the base class.
 */
public class OrganizerEventManagementModuleConfig extends SpiritGwtApplicationModuleConfig
{

    // -----------------------------------------------------------------------------------------------------------------
    // Variables
    // -----------------------------------------------------------------------------------------------------------------

    private static final long serialVersionUID = 8058580953789059199L;

    static
    {
        COBClassModel.instance().addClassDef ( ModuleResource.MODULE_ORGANIZER_EVENT_MANAGEMENT.getName(),
            OrganizerEventManagementModuleConfig.class,
            "The client-side configuration of the OrganizerEventManagementModuleConfig" );
    }


    // -----------------------------------------------------------------------------------------------------------------
    // Constructor & Co.
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Creates a new instance of this class.
     */
    public OrganizerEventManagementModuleConfig()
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
