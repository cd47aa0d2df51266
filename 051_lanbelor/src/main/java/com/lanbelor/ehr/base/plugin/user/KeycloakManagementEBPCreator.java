/*
 * Factory through which the plugin framework builds a KeycloakManagementEBP for a given session
 * and registers KeycloakManagementEBPCfg in the COBClassModel under the plugin name.
 */
package com.lanbelor.ehr.base.plugin.user;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class KeycloakManagementEBPCreator extends EhrBasePluginCreator {

    /**
     * Also returned by the plugin's getPluginName and used as the class definition key in initCOB.
     */
    public static final String PLUGIN_NAME = "KeycloakManagementEBP";
    @Override
    protected KeycloakManagementEBP createPlugin(final EhrSessionBase session) throws EhrException, Exception {
        return new KeycloakManagementEBP(session);
    }

    public void initCOB() {
        COBClassModel.instance().addClassDef(PLUGIN_NAME, KeycloakManagementEBPCfg.class, "TODO: Add description");
    }
}
