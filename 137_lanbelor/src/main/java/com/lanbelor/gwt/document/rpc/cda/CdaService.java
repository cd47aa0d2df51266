/*
 * Client-side CDA service that passes each request, unchanged, to the EhrRS_Cda remoting proxy;
 * the reply comes back through the caller's AsyncCallback. getService lazily obtains one
 * ICdaService from GWT deferred binding and caches it in a static field, so later calls share that
 * instance.
 */
package com.lanbelor.gwt.document.rpc.cda;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRsp;
import com.lanbelor.ehr.base.plugin.cda.gwt.remoting.client.EhrRS_Cda;

/**
 * The Class CdaService.
 */
public class CdaService implements ICdaService {

    /** The service. */
    protected static ICdaService service = null;

    /**
     * Gets the service.
     *
     * @return the service
     */
    public static ICdaService getService() {
        // The first call fills the static field, and later calls return the cached object.
        if (service == null) {
            service = (ICdaService) GWT.create(ICdaService.class);
        }
        return service;
    }

    /* (non-Javadoc)
     * @see com.lanbelor.gwt.document.rpc.cda.ICdaService#createBppc(com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq, com.google.gwt.user.client.rpc.AsyncCallback)
     */
    @Override
    public void createBppc(CdaBppcCreationRq rq, AsyncCallback<CdaBppcCreationRsp> callback) {
        GWT.log("createBppc-Start");
        // The result, success or failure, reaches the caller only through callback, since this
        // method returns nothing.
        EhrRS_Cda.Util.getInstance().createBPPC(rq, callback);
        // Logged as soon as the asynchronous call is dispatched, before any reply, so the pair
        // does not time the server.
        GWT.log("createBppc-End");
    }

    /* (non-Javadoc)
     * @see com.lanbelor.gwt.document.rpc.cda.ICdaService#createCdaMetadata(com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRq, com.google.gwt.user.client.rpc.AsyncCallback)
     */
    @Override
    public void createCdaMetadata(CdaMetadataBindingRq rq, AsyncCallback<CdaMetadataBindingRsp> callback) {
        GWT.log("createCdaMetadata-Start");
        // The remote operation invoked is getCdaMetadataBinding; request and callback are passed
        // through untouched.
        EhrRS_Cda.Util.getInstance().getCdaMetadataBinding(rq, callback);
        GWT.log("createCdaMetadata-End");
    }
}
