/*
 * Session-bound plugin for general user queries: it sets the client language from a request, lists
 * the users related to an organization, and fetches one user by uid. Like the Keycloak plugin, it
 * is built with a static COBCfg that binds it to UserManagementEBPCfg. It forwards each call
 * unchanged to the handler registered under UserManagementHandler.HANDLER_NAME, looking that
 * handler up again on every call. None of these operations takes an STLSoap.
 */
package com.lanbelor.ehr.base.plugin.user;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.plugin.user.data.UserMultiRsp;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.plugin.user.handler.UserManagementHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;

final class UserManagementEBP extends EhrBasePlugin<UserManagementEBPCfg> implements UserManagementEBPAccess {

    /**
     * Filters configuration to UserManagementEBPCfg, which declares no attributes of its own, so
     * only base settings reach this plugin.
     */
    private static final COBCfg<UserManagementEBPCfg> ebpCobCfg =
            new COBCfg<UserManagementEBPCfg>(
                    new COBIteratorFilterClass(UserManagementEBPCfg.class),
                    EhrBaseService.class,
                    COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                    UserManagementEBPCfg.class,
                    null,
                    false,
                    "UserManagementEBPCfg"
            );

    UserManagementEBP(EhrSessionBase session) throws Exception {
        super(session, ebpCobCfg);
    }

    public String getPluginName() {
        return UserManagementEBPCreator.PLUGIN_NAME;
    }

    @Override
    public void setClientLanguage(final UserRq userRq) throws EhrException {
        getPluginHandler().setClientLanguage(userRq);
    }

    @Override
    public UserMultiRsp getUsersRelatedToOrganization(final UserRq userRq) throws EhrException {
        return getPluginHandler().getUsersRelatedToOrganization(userRq);
    }

    @Override
    public SpiritUserResponse getUserForUid(final UserRq userRq) throws EhrException {
        return getPluginHandler().getUserForUid(userRq);
    }

    /**
     * The cast throws ClassCastException if a different handler type is registered under that
     * name.
     */
    private UserManagementHandler getPluginHandler() throws EhrException {
        return (UserManagementHandler) getHandler(UserManagementHandler.HANDLER_NAME);
    }

}
