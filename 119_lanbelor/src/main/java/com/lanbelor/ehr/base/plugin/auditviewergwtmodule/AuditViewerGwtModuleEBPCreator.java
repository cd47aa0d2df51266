/*
 * Creates the audit viewer plugin for a session and triggers its configuration class's static
 * registration through initCOB.
 */
package com.lanbelor.ehr.base.plugin.auditviewergwtmodule;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class AuditViewerGwtModuleEBPCreator extends EhrBasePluginCreator
{
    /**
     * AuditViewerGwtModuleEBP.getPluginName returns this constant, so creator and plugin report
     * the same name.
     */
    public static final String PLUGIN_NAME = "AuditViewerGwtModuleEBP";

    @Override
    protected AuditViewerGwtModuleEBP createPlugin(final EhrSessionBase session) throws EhrException, Exception
    {
        return new AuditViewerGwtModuleEBP(session);
    }

    @Override
    public void initCOB()
    {
        AuditViewerGwtModuleEBPCfg.init();
    }
}
