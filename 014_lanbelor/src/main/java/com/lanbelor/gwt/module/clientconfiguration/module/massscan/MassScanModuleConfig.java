package com.lanbelor.gwt.module.clientconfiguration.module.massscan;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

/**
 * Client-side configuration of the mass scan module. It declares no settings beyond the base
 * class.
 */
public class MassScanModuleConfig extends SpiritGwtApplicationModuleConfig {

    // -----------------------------------------------------------------------------------------------------------------
    // Variables
    // -----------------------------------------------------------------------------------------------------------------

    private static final long serialVersionUID = -751454122912116676L;

    static {
        COBClassModel.instance().addClassDef(ModuleResource.MODULE_MASS_SCAN.getName(),
                MassScanModuleConfig.class,
                "The client-side configuration of the MassScanModuleConfig");
    }

    public MassScanModuleConfig() {
        super();
    }

    /**
     * Empty on purpose: calling it forces class initialization, which runs the static registration
     * above.
     */
    public static void init() {
    }

    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException {
        // Runs only in the JVM, because GWT client code omits it.
        super.afterInitCS();
    }
}
