/*
 * Session-bound plugin that serves Keycloak user lookups, user creation and updates, and password
 * changes. It hands every call, with its arguments unchanged, to the handler registered under
 * KeycloakManagementHandler.HANDLER_NAME. The base class is built with the session and a static
 * COBCfg that binds the plugin to KeycloakManagementEBPCfg, so configuration is resolved by the
 * base plugin and not here. Each public method fetches the handler anew and either returns its
 * response or lets its EhrException propagate. The class is package-private and final, and
 * KeycloakManagementEBPCreator builds the instances.
 */
package com.lanbelor.ehr.base.plugin.user;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.base.plugin.user.handler.KeycloakManagementHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class KeycloakManagementEBP extends EhrBasePlugin<KeycloakManagementEBPCfg> implements KeycloakManagementEBPAccess {

    /**
     * All instances share this. It filters configuration objects to KeycloakManagementEBPCfg and
     * ties them to EhrBaseService with the COB_ONLY resolver. The last argument repeats the config
     * class's simple name.
     */
    private static final COBCfg<KeycloakManagementEBPCfg> ebpCobCfg =
            new COBCfg<KeycloakManagementEBPCfg>(
                    new COBIteratorFilterClass(KeycloakManagementEBPCfg.class),
                    EhrBaseService.class,
                    COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                    KeycloakManagementEBPCfg.class,
                    null,
                    false,
                    "KeycloakManagementEBPCfg"
            );

    /**
     * Package-private, so only code in this package, such as the creator, can construct it. Any
     * failure in the base constructor propagates as a plain Exception.
     */
    KeycloakManagementEBP(EhrSessionBase session) throws Exception {
        super(session, ebpCobCfg);
    }

    /**
     * Returns the same constant the creator registers, so the plugin name and the config class
     * definition share one value.
     */
    public String getPluginName() {
        return KeycloakManagementEBPCreator.PLUGIN_NAME;
    }

    /**
     * Looks the handler up on every call instead of caching it. The cast throws ClassCastException
     * if an object of another type is registered under that name.
     */
    private KeycloakManagementHandler getPluginHandler() throws EhrException {
        return (KeycloakManagementHandler) getHandler(KeycloakManagementHandler.HANDLER_NAME);
    }

    /**
     * Like every method below, passes the request and tl straight through and returns the
     * handler's response as is. Nothing is checked at this level.
     */
    @Override
    public KeycloakUserResponse getUserForUniqueIdentifier(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException {
        return getPluginHandler().getUserForUniqueIdentifier(userRequest, tl);
    }

    @Override
    public KeycloakUserResponse getUserForUid(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException {
        return getPluginHandler().getUserForUid(userRequest, tl);
    }

    @Override
    public KeycloakUserResponse getUserForKvnrBirthdate(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException {
        return getPluginHandler().getUserForKvnrBirthdate(userRequest, tl);
    }

    @Override
    public KeycloakUserResponse getUserForEMail(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException {
        return getPluginHandler().getUserForEMail(userRequest, tl);
    }

    @Override
    public KeycloakUserResponse getUserForPhone(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException {
        return getPluginHandler().getUserForPhone(userRequest, tl);
    }

    @Override
    public KeycloakUserResponse getUserForIdentification(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException {
        return getPluginHandler().getUserForIdentification(userRequest, tl);
    }

    @Override
    public KeycloakUserResponse addUser(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException {
        return getPluginHandler().addUser(userRequest, tl);
    }

    @Override
    public KeycloakUserResponse updateUser(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException {
        return getPluginHandler().updateUser(userRequest, tl);
    }

    @Override
    public KeycloakUserResponse updatePassword(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException {
        return getPluginHandler().updatePassword(userRequest, tl);
    }

    /**
     * The only operation without a request object: the handler gets just tl, so the handler
     * decides which user is meant.
     */
    @Override
    public KeycloakUserResponse getLoggedInUser(STLSoap tl) throws EhrException {
        return getPluginHandler().getLoggedInUser(tl);
    }

    /**
     * The public name says "Of" and the handler method says "For"; this line is where one maps to
     * the other.
     */
    @Override
    public KeycloakUserResponse updatePasswordOfLoggedInUser(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException {
        return getPluginHandler().updatePasswordForLoggedInUser(userRequest, tl);
    }
}
