/*
 * Holds the plugin's two configuration values, a web-service endpoint and a link group domain
 * string. A static block registers the class with COBClassModel and builds a descriptor for each
 * value. afterInitCS then reads both values into instance fields, and the getters return those
 * fields.
 */
package com.lanbelor.ehr.base.plugin.noekbsclient;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;

/**
 * NoeKBSClientEBPCfg.java
 */
public class NoeKBSClientEBPCfg extends EhrConfigBaseCS {
    
    private static final long serialVersionUID = 2012012474770104457L;
    
    private static final COBCfg<WSE> noeKBSEndpointCfg;
    private static final AttrCfgStr linkGroupDomainCfg;
    
    static {
        // Registers the class under the name NoeKBSClientEBP, the same string the plugin reports,
        // and pairs it with this config class.
        COBClassModel.instance().addClassDef("NoeKBSClientEBP", NoeKBSClientEBPCfg.class, "NoeKBSClientEBPCfg");
        
        // The endpoint is read from the indexed entry noeKBSEndpoint and resolved as a WSE.
        noeKBSEndpointCfg = new COBCfg<WSE>(new COBIteratorFilterIndexed("noeKBSEndpoint"), NoeKBSClientEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "Endpoint to the Treatment-Relationship-Service");
        linkGroupDomainCfg = new AttrCfgStr("linkGroupDomain", NoeKBSClientEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "");
        
    }
    
    /** Do Nothing, forces the static block to run */
    public static void init() {
    }
    
    /**
     * Both fields stay null until afterInitCS runs, so the getters return null before then.
     */
    private WSE noeKBSEndpoint = null;
    private String linkGroupDomain = null;
    
    @Override
    public void afterInitCS() throws CodeSystemException {
        // Base initialisation runs first, before this object is handed to the descriptors to
        // resolve its values.
        super.afterInitCS();
        
        noeKBSEndpoint = noeKBSEndpointCfg.value(this);
        linkGroupDomain = linkGroupDomainCfg.value(this);
    }
    
    public WSE getNoeKBSEndpoint() {
        return noeKBSEndpoint;
    }
    
    public String getLinkGroupDomain() {
        return linkGroupDomain;
    }
    
}
