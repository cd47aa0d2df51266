package com.lanbelor.ehr.base.plugin.clearingmanager;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class ClearingManagerEBPCreator extends EhrBasePluginCreator {

    /**
     * Name of the Plugin
     */
    public static final String PLUGIN_NAME = "ClearingManagerEBP";

    /**
     * method to create the Plugin itself
     */
    @Override
    protected ClearingManagerEBP createPlugin(final EhrSessionBase session) throws EhrException, Exception {
        // Creates one plugin per session; the constructor also registers the servlet executer on
        // that session.
        return new ClearingManagerEBP(session);
    }

    /**
     * Initialize possible COB within XML-Config, classes definitions
     */
    public void initCOB() {
        // Forces ClearingManagerEBPCfg to load so its static class definitions get registered.
        ClearingManagerEBPCfg.init();
    }
}
