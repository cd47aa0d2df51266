/*
 * Builds a PatientMergeGwtModuleEBP for a session and triggers loading of its configuration class.
 * PLUGIN_NAME is the identifier the plugin itself reports.
 */
package com.lanbelor.ehr.base.plugin.patientmergegwtmodule;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class PatientMergeGwtModuleEBPCreator extends EhrBasePluginCreator
{
    /* ------------------------------------------------------------------
     * Public Constants
     * ------------------------------------------------------------------ */
    public static final String PLUGIN_NAME = "PatientMergeGwtModuleEBP";
    
    /* ------------------------------------------------------------------
     * EhrBasePluginCreator implementation
     * ------------------------------------------------------------------ */
    @Override
    protected PatientMergeGwtModuleEBP createPlugin(EhrSessionBase session) throws EhrException, Exception
    {
        // The plugin constructor is package-private, so it is called here; any exception it throws
        // propagates to the caller.
        return new PatientMergeGwtModuleEBP(session);
    }
    
    public void initCOB()
    {
        // Calling this static method forces PatientMergeGwtModuleEBPCfg to initialize, which
        // registers its class definition and builds its descriptors.
        PatientMergeGwtModuleEBPCfg.init();
    }
}
