/*
 * Serves the five NoeKBS contact operations of the GWT remote interface by forwarding each request
 * to the plugin registered in the caller's EHR session. Every method follows the same path: look
 * up the plugin, build a connection context with the inherited helper, and pass both with a null
 * third argument. The plugin's response or exception goes straight back to the client. No state is
 * kept between calls.
 */
package com.lanbelor.ehr.base.plugin.noekbsclient.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.noekbsclient.NoeKBSClientEBPAccess;
import com.lanbelor.ehr.base.plugin.noekbsclient.gwt.remoting.client.EhrRS_NoeKBSClient;
import com.lanbelor.ehr.base.plugin.noekbsclient.request.NoeKBSRequest;
import com.lanbelor.ehr.base.plugin.noekbsclient.response.NoeKBSResponse;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Remote Service Interface implementation.
 */
public class EhrRS_NoeKBSClientImpl
extends SpiritRemoteServiceServlet
implements EhrRS_NoeKBSClient {
    private static final long serialVersionUID = 4803313137772861943L;

    /** @see EhrRS_NoeKBSClient#addContactGDA(NoeKBSRequest) */
    public NoeKBSResponse addContactGDA(NoeKBSRequest request) throws Exception {
        // The plugin and the connection context are obtained anew for each request rather than
        // held in fields.
        return createNoeKBSPlugin().addContactGDA(request, createEhrBasePluginConnectionContext(), null);
    }

    /** @see EhrRS_NoeKBSClient#addContactUser(NoeKBSRequest) */
    public NoeKBSResponse addContactUser(NoeKBSRequest request) throws Exception {
        return createNoeKBSPlugin().addContactUser(request, createEhrBasePluginConnectionContext(), null);
    }

    /** @see EhrRS_NoeKBSClient#delegateContact(NoeKBSRequest) */
    public NoeKBSResponse delegateContact(NoeKBSRequest request) throws Exception {
        return createNoeKBSPlugin().delegateContact(request, createEhrBasePluginConnectionContext(), null);
    }

    /** @see EhrRS_NoeKBSClient#listContacts(NoeKBSRequest) */
    public NoeKBSResponse listContacts(NoeKBSRequest request) throws Exception {
        return createNoeKBSPlugin().listContacts(request, createEhrBasePluginConnectionContext(), null);
    }

    /** @see EhrRS_NoeKBSClient#listAllContactData(NoeKBSRequest) */
    public NoeKBSResponse listAllContactData(NoeKBSRequest request) throws Exception {
        return createNoeKBSPlugin().listAllContactData(request, createEhrBasePluginConnectionContext(), null);
    }

    /** Looks up the NoeKBS client plugin from the current EHR session. */
    private NoeKBSClientEBPAccess createNoeKBSPlugin() throws EhrException {
        // The lookup key must match the name under which the plugin is registered; if the object
        // found does not implement NoeKBSClientEBPAccess, the cast throws ClassCastException
        // before any operation runs.
        return (NoeKBSClientEBPAccess)getEhrSession().getPluginAccess("NoeKBSClientEBP");
    }

}
