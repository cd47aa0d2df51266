/*
 * Registers V3XPIDService and XPIDFilter in the shared COBClassModel registry, each keyed by its
 * simple class name and given a description, after initialising the SOAP and security class
 * models. All of this runs in the static initializer, so calling the empty init() only serves to
 * load this class.
 */
package com.lanbelor.hl7.v3.xpid;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.hl7.v3.xpid.handler.XPIDFilter;
import com.lanbelor.hl7.v3.xpid.service.V3XPIDService;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.soap.base.COBClassModelSoap;

public final class COBClassModelHL7V3XPID
{
    static
    {
        COBClassModelSoap.init();
        COBClassModelSecurity.init();
        
        COBClassModel.instance().addClassDef(V3XPIDService.class.getSimpleName(), V3XPIDService.class, "The V3XPIDService is the main/APP service for the XAD-PID Management");
        COBClassModel.instance().addClassDef(XPIDFilter.class.getSimpleName(), XPIDFilter.class, "Filter to select an XPID transaction based on the reason code");
        
    }
    
    private COBClassModelHL7V3XPID()
    {}
    
    public static void init()
    {
        
    }

}
