package com.lanbelor.gwt.module.clientconfiguration.application.massscanportal;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.module.clientconfiguration.application.SpiritGwtApplicationConfigNames;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;

/**
 * Client-side configuration of the mass scan portal application. It declares no settings of its
 * own beyond the base class.
 */
public class SpiritMassScanPortalConfig extends SpiritGwtApplicationConfig
{
    
    // -----------------------------------------------------------------------------------------------------------------
    // Variables
    // -----------------------------------------------------------------------------------------------------------------
    
    private static final long serialVersionUID = -7567623703525662379L;
    
    static
    {
        COBClassModel.instance().addClassDef ( SpiritGwtApplicationConfigNames.SpiritMassScanPortalUiCfg.name(),
                SpiritMassScanPortalConfig.class,
                "The client-side configuration of the SpiritGwtApplication" );
    }
    
    public SpiritMassScanPortalConfig()
    {
        super();
    }
    
    /**
     * Empty on purpose: calling it forces class initialization, which runs the registration in the
     * static block.
     */
    public static void init() {}
    
    @GwtIncompatible
    @Override
    public void afterInitCS() throws CodeSystemException
    {
        super.afterInitCS();
    }
    
}
