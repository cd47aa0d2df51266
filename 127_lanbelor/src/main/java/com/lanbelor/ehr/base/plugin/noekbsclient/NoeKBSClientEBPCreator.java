/*
 * Builds a NoeKBSClientEBP for a given session, and through initCOB makes sure the config class's
 * static setup has run.
 */
package com.lanbelor.ehr.base.plugin.noekbsclient;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * NoeKBSClientEBPCreator.java
 */
public class NoeKBSClientEBPCreator extends EhrBasePluginCreator {
    
    /** NoeKBSClientEBP Plugin name. */
    public static final String PLUGIN_NAME = "NoeKBSClientEBP";
    
    @Override
    protected NoeKBSClientEBP createPlugin(EhrSessionBase ehrSession) throws EhrException, Exception {
        return new NoeKBSClientEBP(ehrSession);
    }
    
    @Override
    public void initCOB() {
        // Calling the empty init loads NoeKBSClientEBPCfg and so runs its static registration
        // block.
        NoeKBSClientEBPCfg.init();
    }
    
}
