/*
 * Holds one policy entry read from configuration. Five string attributes are declared as static
 * attribute configurations, and afterInitCS copies their values into instance fields once the
 * parent initialization finishes. The getters only return those cached fields, so each yields null
 * until afterInitCS has run. The attribute configurations and afterInitCS are marked
 * GWT-incompatible and are left out of client-side compilation, so client code only sees the
 * fields, never the lookups.
 */
package com.lanbelor.ehr.base.plugin.xdssource.config.shared;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

public class PolicyCfg extends CI
{
    /** serialVersionUID */
    private static final long                      serialVersionUID           = -8053363964455486649L;

    // the class definition is registered before the attribute configurations are created
    static
    {
        COBClassModel.instance().addClassDef("Policy", PolicyCfg.class, "A PolicyCfg");
    }

    /**
     * Each configuration binds an attribute name to this class with the COB_ONLY resolver.
     * policySetId, description, codeSystem and codeSystemName pass true as the fifth argument,
     * while xdsSource passes false and its description marks it optional.
     */
    @GwtIncompatible
    private static final AttrCfgStr                policySetIdCfg        = new AttrCfgStr("policySetId", PolicyCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "If it should be allowed to edit the consent of a patient");
    @GwtIncompatible
    private static final AttrCfgStr                descriptionCfg             = new AttrCfgStr("description", PolicyCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "If it should be allowed to edit the consent of a patient");
    @GwtIncompatible
    private static final AttrCfgStr                codeSystemCfg              = new AttrCfgStr("codeSystem", PolicyCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "If it should be allowed to edit the consent of a patient");
    @GwtIncompatible
    private static final AttrCfgStr                codeSystemNameCfg          = new AttrCfgStr("codeSystemName", PolicyCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "If it should be allowed to edit the consent of a patient");
    @GwtIncompatible
    private static final AttrCfgStr                xdsSourceCfg               = new AttrCfgStr("xdsSource", PolicyCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "optional: used XdsSource to submit the BPPC. if not given, the default XdsSource in the XdsSourceEBP will be chosen");
    
    public static void init()
    {
    }
    
    protected String policySetId = null;
    protected String description = null;
    protected String codeSystem  = null;
    protected String codeSystemName = null;
    protected String xdsSource = null;




    
    public PolicyCfg()
    {
    }
    
    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException
    {
        // The parent initialization runs before any attribute is read, so the values below are
        // read only after the parent has finished.
        super.afterInitCS();
        
        // Each value is cast to String, so a non-string value stored under one of these attributes
        // throws ClassCastException here.
        this.policySetId = (String) policySetIdCfg.value(this);
        this.description = (String) descriptionCfg.value(this);
        this.codeSystem = (String) codeSystemCfg.value(this);
        this.codeSystemName = (String) codeSystemNameCfg.value(this);
        this.xdsSource = (String) xdsSourceCfg.value(this);
    }

    // Getters
    
    public String getPolicySetId()
    {
        return policySetId;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public String getCodeSystem()
    {
        return codeSystem;
    }
    
    public String getCodeSystemName()
    {
        return codeSystemName;
    }
    
    public String getXdsSource()
    {
        return xdsSource;
    }
    
}
