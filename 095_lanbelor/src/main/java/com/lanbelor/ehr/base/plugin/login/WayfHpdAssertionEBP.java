/*
 * A login plugin whose token-posting and logout operations each delegate to a handler fetched by
 * name from the base plugin, and whose configuration is bound through a static accessor that
 * selects the WayfHpdAssertionEBPCfg class. Each operation has two overloads: one takes an STLSoap
 * and passes it on, the other passes null in its place. The handler's generic result is cast to
 * the matching response type before it is returned.
 */
package com.lanbelor.ehr.base.plugin.login;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutResponse;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenResponse;
import com.lanbelor.ehr.base.plugin.login.handler.WayfHpdAssertionHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class WayfHpdAssertionEBP extends EhrBasePlugin<WayfHpdAssertionEBPCfg> implements WayfHpdAssertionEBPAccess {

    // *****************************************************************************************
    // Static Fields
    // *****************************************************************************************
    private static final COBCfg<WayfHpdAssertionEBPCfg> ebpCobCfg = new COBCfg<>(new COBIteratorFilterClass(WayfHpdAssertionEBPCfg.class), EhrBaseService.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WayfHpdAssertionEBPCfg.class, null, false, "WayfHpdAssertionEBPCfg");

    // *****************************************************************************************
    // Constructor
    // *****************************************************************************************
    /**
     * Instantiates a new Hpd EBP.
     *
     * @param session the session
     * @throws Exception the exception
     */
    WayfHpdAssertionEBP(EhrSessionBase session) throws Exception {
        // Hands the shared static configuration accessor to the base plugin, which is what
        // getHandler later relies on to find the handler.
        super(session, ebpCobCfg);
    }

    // *****************************************************************************************
    // Methods
    // *****************************************************************************************

    public String getPluginName() {
        return WayfHpdAssertionEBPCreator.PLUGIN_NAME;
    }

    @Override
    public ApplicationCockpitTokenResponse postToken(ApplicationCockpitTokenRequest request) throws EhrException {
        // No STLSoap is available in this overload, so null is passed; the cast assumes the
        // postToken handler returns an ApplicationCockpitTokenResponse and throws
        // ClassCastException otherwise.
        return (ApplicationCockpitTokenResponse) getPluginHandler().postToken().execBase(request, null);
    }

    @Override
    public ApplicationCockpitTokenResponse postToken(ApplicationCockpitTokenRequest request, STLSoap stl) throws EhrException {
        return (ApplicationCockpitTokenResponse) getPluginHandler().postToken().execBase(request, stl);
    }

    @Override
    public ApplicationCockpitLogoutResponse logout(ApplicationCockpitLogoutRequest request) throws EhrException {
        // Same delegation as postToken but through the handler's logout operation, again with a
        // null STLSoap.
        return (ApplicationCockpitLogoutResponse) getPluginHandler().logout().execBase(request, null);
    }

    @Override
    public ApplicationCockpitLogoutResponse logout(ApplicationCockpitLogoutRequest request, STLSoap stl) throws EhrException {
        return (ApplicationCockpitLogoutResponse) getPluginHandler().logout().execBase(request, stl);
    }

    // *****************************************************************************************
    // Accessors
    // *****************************************************************************************

    /**
     * Gets plugin handler.
     *
     * @return the plugin handler
     * @throws EhrException the ehr exception
     */
    private WayfHpdAssertionHandler getPluginHandler() throws EhrException {
        // The handler is looked up again on every call rather than cached, and the cast fails with
        // ClassCastException if the name resolves to another handler type.
        return (WayfHpdAssertionHandler) this.getHandler(WayfHpdAssertionHandler.HANDLER_NAME);
    }

}
