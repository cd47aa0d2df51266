/*
 * Response of the load-config operation, carrying one PatientMergeModuleServerConfig that can be
 * set through the constructor or the setter.
 */
package com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class LoadConfigRsp extends EhrResponseBase
{
    /* ------------------------------------------------------------------
     * serialization
     * ------------------------------------------------------------------ */
    private static final long serialVersionUID = -2719556274622732696L;
    
    /**
     * Stays null when the no-argument constructor is used and setConfig is never called.
     */
    private PatientMergeModuleServerConfig config;
    
    /* ------------------------------------------------------------------
     * c'tors
     * ------------------------------------------------------------------ */
    public LoadConfigRsp(){}
    
    /**
     * Keeps the passed reference as it is, including null.
     */
    public LoadConfigRsp(PatientMergeModuleServerConfig config)
    {
        this.config = config;
    }
    
    /* ------------------------------------------------------------------
     * public methods
     * ------------------------------------------------------------------ */
    @Override
    public String toString()
    {
        // The base response text comes first, and this class appends its data line after it.
        StringBuilder sb = toStringBaseRsp(this.getClass());
        // String concatenation prints "data: null" when no config is set; otherwise it uses the
        // config's toString.
        sb.append("data: " + config);
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Returns the stored reference itself, so changes to the returned object also change this
     * response.
     */
    public PatientMergeModuleServerConfig getConfig()
    {
        return config;
    }

    /**
     * Replaces the carried config and accepts null.
     */
    public void setConfig(PatientMergeModuleServerConfig config)
    {
        this.config = config;
    }
}
