/*
 * Exposes a session-bound plugin whose five operations each forward unchanged to a handler looked
 * up by name, so all the request logic lives in that handler. The plugin is built from a session
 * and a static config descriptor that selects NoeKBSClientEBPCfg objects for the EhrBaseService
 * class, and every instance shares that descriptor. Callers reach the plugin through
 * NoeKBSClientEBPAccess. The request, connection context and SOAP log pass straight through to the
 * handler, and its response or EhrException comes straight back.
 */
package com.lanbelor.ehr.base.plugin.noekbsclient;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.noekbsclient.handler.NoeKBSClientHandler;
import com.lanbelor.ehr.base.plugin.noekbsclient.request.NoeKBSRequest;
import com.lanbelor.ehr.base.plugin.noekbsclient.response.NoeKBSResponse;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * NoeKBSClientEBP.java
 */
final class NoeKBSClientEBP extends EhrBasePlugin<NoeKBSClientEBPCfg> implements NoeKBSClientEBPAccess {

    // Plugin ObjectBaseConfig
    private static final COBCfg<NoeKBSClientEBPCfg> ebpCobCfg = new COBCfg<NoeKBSClientEBPCfg>(new COBIteratorFilterClass(NoeKBSClientEBPCfg.class), EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, NoeKBSClientEBPCfg.class, null, false, NoeKBSClientEBPCfg.class.getSimpleName());
    
    /**
     * Package-private constructor.
     */
    NoeKBSClientEBP(EhrSessionBase session) throws Exception {
        // Every session passes the same static descriptor to the base class, so instances differ
        // only in the session argument.
        super(session, ebpCobCfg);
    }
    
    @Override
    public String getPluginName() {
        // This matches NoeKBSClientEBPCreator.PLUGIN_NAME and the class name registered in
        // NoeKBSClientEBPCfg, so changing one string alone leaves the three out of step.
        return "NoeKBSClientEBP";
    }
    
    /**
     * Returns the {@linkplain NoeKBSClientHandler}.
     */
    private NoeKBSClientHandler getNoeKBSClientHandler() throws EhrException {
        // The handler is looked up again on every call rather than cached; if the name resolves to
        // an object of another type, the cast throws ClassCastException.
        return (NoeKBSClientHandler) getHandler("NoeKBSClientHandler");
    }
    
    @Override
    public NoeKBSResponse addContactGDA(NoeKBSRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap soapLog) throws EhrException {
        // The handler's result or exception is returned as is, without wrapping or logging here.
        return getNoeKBSClientHandler().addContactGDA(request, connectionContext, soapLog);
    }
    
    @Override
    public NoeKBSResponse addContactUser(NoeKBSRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap soapLog) throws EhrException {
        return getNoeKBSClientHandler().addContactUser(request, connectionContext, soapLog);
    }
    
    @Override
    public NoeKBSResponse delegateContact(NoeKBSRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap soapLog) throws EhrException {
        return getNoeKBSClientHandler().delegateContact(request, connectionContext, soapLog);
    }
    
    @Override
    public NoeKBSResponse listContacts(NoeKBSRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap soapLog) throws EhrException {
        return getNoeKBSClientHandler().listContacts(request, connectionContext, soapLog);
    }
    
    @Override
    public NoeKBSResponse listAllContactData(NoeKBSRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap soapLog) throws EhrException {
        return getNoeKBSClientHandler().listAllContactData(request, connectionContext, soapLog);
    }
    
}
