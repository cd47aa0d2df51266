/*
 * XDW variant of the XDS source. It keeps the same configuration and endpoints, but initialisation
 * requires a source patient id domain and an XDS domain, and it reports its context as XDW.
 */
package com.lanbelor.ehr.base.plugin.xdssource.config;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;

public class XdwSourceImpl extends XdsSourceImpl{

    static {
        COBClassModel.instance().addClassDef("XdwSource", XdwSourceImpl.class, "");
    }

    public static void init(){
    }

    private static final long serialVersionUID = -7008281658109003941L;

    

    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
        // These checks run after the parent has stored the configuration. The xdsDomain check goes
        // through getXdsDomain, so a missing link is accepted when parent EhrDomains supply a
        // domain. When none exist, getXdsDomain throws its own exception.
        if(this.getSourcePatientIdDomain()== null){
            throw new CodeSystemException("sourcePatientIdDomain is not configured for XDWSource!");
        }
        if(this.getXdsDomain() == null){
            throw new CodeSystemException("xdsDomain is not configured for XDWSource!");
            
        }
    }

    
    @Override
    public Context getContext() {
        // Tells callers this source serves XDW rather than XDS.
        return Context.XDW;
    }

}
