/*
 * Factory that builds a UserManagementEBP for a given session and registers UserManagementEBPCfg
 * in the COBClassModel under the plugin name.
 */
package com.lanbelor.ehr.base.plugin.user;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class UserManagementEBPCreator extends EhrBasePluginCreator {

    /**
     * Also returned by UserManagementEBP.getPluginName, so the plugin and its configuration share
     * one name.
     */
    public static final String PLUGIN_NAME = "UserManagementEBP";

    @Override
    protected UserManagementEBP createPlugin(final EhrSessionBase session) throws EhrException, Exception {
        return new UserManagementEBP(session);
    }

    public void initCOB() {
        COBClassModel.instance().addClassDef(PLUGIN_NAME, UserManagementEBPCfg.class, "TODO: Add description");
    }
}
